/*
 * Drives the three feed components through the calls JS makes and checks what a user and JS would
 * see: the bound item views, the adapter's list, the player's parent, state and url, and the
 * events FeedHost records. Every test gets a fresh FeedHost, shows a component and feeds it JSON
 * from init or FeedHost.videos, advancing the main looper with run between steps. Event types are
 * compared as plain numbers: 1010 for a selected page carrying its Video, 1001 to 1009 for taps,
 * and 2001 and 2002 for refresh and load requests.
 */
package com.garradex.module.playlist;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garradex.module.playlist.adapter.TiktokAdapter;
import com.garradex.module.playlist.bean.Video;
import com.garradex.module.playlist.util.cache.PreloadManager;
import com.garradex.module.playlist.widget.TikTokView;
import com.pili.pldroid.player.widget.PLVideoView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import xyz.doikki.videoplayer.player.VideoView;

import static com.garradex.module.playlist.FeedHost.item;
import static com.garradex.module.playlist.FeedHost.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs V1 to V10 of the feed plug-in, through its components as the host joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * Replaced before each test, so events, play states, the activity and the temp directory never
     * carry over between tests.
     */
    private FeedHost host;

    @Before
    public void setUp() throws Exception {
        host = new FeedHost();
    }

    /**
     * Settings must be empty or end in a comma; init("\"autoPlay\":true,", 2) gives
     * {"autoPlay":true,"data":[...]} with items 1 and 2.
     */
    private String init(String settings, int count) throws Exception {
        return "{" + settings + "\"data\":" + host.videos(1, count) + "}";
    }

    /**
     * Reads a TextView's current text by id; the cast fails if the id names another view type.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Icons are compared by the drawable resource the ImageView's drawable was created from, as
     * recorded by Robolectric's drawable shadow.
     */
    private static int iconOf(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Works only for the two ViewPager2 lists; component 3's recycler list has no view_pager2, so
     * there this throws NullPointerException.
     */
    private static TiktokAdapter adapter(View listView) {
        return (TiktokAdapter) ((ViewPager2) listView.findViewById(R.id.view_pager2)).getAdapter();
    }

    @Test
    public void initDataShowsEachVideoOnItsPage() throws Exception {
        VideoListComponent component = host.show(new VideoListComponent(host.page, null, null));
        component.initData("{\"showLocation\":true,\"data\":[{\"video_id\":1,\"video\":\"" + host.clip("a.mp4")
                + "\",\"nickname\":\"ann\",\"title\":\"first\",\"zans\":12345,\"talks\":3,\"address\":\" Hangzhou \",\"is_fans_it\":true,"
                + "\"operation\":1,\"topics\":[{\"name\":\"travel\",\"topicsId\":7}]}]}");
        run(1000);

        View page = item(component.getHostView(), 0);
        assertEquals("@ann", text(page, R.id.tv_name));
        assertEquals("first", text(page, R.id.tv_title));
        // 12345 likes must read "1.2w", a count in units of ten thousand with one decimal (12345 /
        // 10000 = 1.2345).
        assertEquals("1.2w", text(page, R.id.tv_like));
        assertEquals("3", text(page, R.id.tv_comment));
        // The address " Hangzhou " must be shown trimmed, and shown at all because showLocation is
        // true.
        assertEquals("Hangzhou", text(page, R.id.tv_location));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_location).getVisibility());
        // These settings have no showRing and the item has is_fans_it true; with these, both the
        // ring and the attention icons must be GONE.
        assertEquals(View.GONE, page.findViewById(R.id.iv_ring).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.iv_attention).getVisibility());
        // operation 1 must pick the icon_sidebar_like drawable for the like button.
        assertEquals(R.drawable.icon_sidebar_like, iconOf(page, R.id.iv_like));
        RecyclerView tags = page.findViewById(R.id.rv_tags);
        // Each topic becomes a child of the tags list, with text made of "# " and the topic name.
        assertEquals("# travel", ((TextView) tags.getChildAt(0)).getText().toString());
    }

    @Test
    public void recyclerListShowsCoverAndTitleOfEachVideoOnce() throws Exception {
        VideoListComponent3 component = new VideoListComponent3(host.page, null, null);
        // setPlayPic and initData reach the component before its view is in an activity, and show
        // then calls createView a second time; two items afterwards means the data survived that
        // call and was not added twice.
        component.createView();
        component.setPlayPic("/sdcard/play.png");
        component.initData(init("", 2));
        host.show(component);

        RecyclerView list = component.getHostView().findViewById(R.id.rv_video);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("title1", text(item(component.getHostView(), 0), R.id.tv_title));
    }

    @Test
    public void refreshReplacesLoadAppendsAndBadJsonIsIgnored() throws Exception {
        VideoListComponent component = host.show(new VideoListComponent(host.page, null, null));
        component.initData(init("", 2));
        run(1000);
        TiktokAdapter adapter = adapter(component.getHostView());

        component.loadData(host.videos(3, 2));
        run(100);
        // loadData appends, so two items plus ids 3 and 4 make four.
        assertEquals(4, adapter.getDataList().size());
        component.refreshData(host.videos(10, 1));
        run(100);
        // refreshData replaces the whole list, leaving only id 10.
        assertEquals(1, adapter.getDataList().size());
        assertEquals(10, adapter.getItemDataByPosition(0).getVideo_id());

        // Text that is not valid JSON, whether garbage or cut short, must leave the list as it
        // was, and no exception may reach the caller.
        component.refreshData("not json");
        component.loadData("[{\"video_id\":");
        run(100);
        assertEquals(1, adapter.getDataList().size());
    }

    @Test
    public void autoPlayPlaysTheSelectedPageAndCompletionSelectsTheNext() throws Exception {
        VideoListComponent component = host.show(new VideoListComponent(host.page, null, null));
        // useCache false makes the player take each item's original url, which the mUrl check
        // below relies on.
        component.initData(init("\"autoPlay\":true,\"useCache\":false,", 2));
        run(1000);
        VideoView player = component.getHostView().getVideoView();
        ViewPager2 pager = component.getHostView().findViewById(R.id.view_pager2);

        assertTrue(player.isPlaying());
        // The single VideoView is moved into the container of the page it plays, here page 0.
        assertSame(item(component.getHostView(), 0).findViewById(R.id.container), player.getParent());
        // The first event JS receives is 1010, with the selected item's Video as data.
        assertEquals(1010, host.events.get(0).getType());
        assertEquals(1, ((Video) host.events.get(0).getData()).getVideo_id());
        assertTrue(host.playStates.contains(VideoView.STATE_PLAYING));

        // pause and play take effect at once, with no looper run.
        component.pause();
        assertFalse(player.isPlaying());
        component.play();
        assertTrue(player.isPlaying());

        // Six seconds passes the five-second clip length, so completion selects page 1 and starts
        // video 2; its 1010 is the second-to-last event, with one more event after it.
        run(6000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, ((Video) host.events.get(host.events.size() - 2).getData()).getVideo_id());
        assertTrue(player.isPlaying());
        assertEquals(adapter(component.getHostView()).getItemDataByPosition(1).getVideo(), ReflectionHelpers.getField(player, "mUrl"));

        component.stop();
        // stop brings the player back to STATE_IDLE.
        assertEquals(VideoView.STATE_IDLE, player.getCurrentPlayState());
    }

    @Test
    public void plPlayerStatesReachJsThePageAndTheNextPage() throws Exception {
        VideoListComponent2 component = host.show(new VideoListComponent2(host.page, null, null));
        component.initData(init("\"autoPlay\":true,", 2));
        run(1000);
        PLVideoView player = component.getHostView().getVideoView();
        View page = item(component.getHostView(), 0);

        assertSame(page.findViewById(R.id.container), player.getParent());
        // START in the VideoView shadow records that start() was called on the PL player.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        // The PL player is given the item's url as its video path.
        assertEquals(adapter(component.getHostView()).getItemDataByPosition(0).getVideo(), shadowOf(player).getVideoPath());

        // The device: prepared, first frame, end.
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        ((MediaPlayer.OnInfoListener) ReflectionHelpers.getField(player, "mOnInfoListener"))
                .onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The prepared and rendering-start callbacks must reach JS as exactly PREPARED then
        // PLAYING, with nothing before or between them.
        assertEquals(Arrays.asList(VideoView.STATE_PREPARED, VideoView.STATE_PLAYING), host.playStates);
        // After the first frame, the thumbnail over the page is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.iv_thumb).getVisibility());

        // Completion adds PLAYBACK_COMPLETED as the third state, and within a second the player is
        // moved into page 1's container.
        shadowOf(player).getOnCompletionListener().onCompletion(new MediaPlayer());
        run(1000);
        assertEquals(VideoView.STATE_PLAYBACK_COMPLETED, (int) host.playStates.get(2));
        assertSame(item(component.getHostView(), 1).findViewById(R.id.container), player.getParent());
    }

    @Test
    public void plPlayerFollowsRefreshAndRemove() throws Exception {
        VideoListComponent2 component = host.show(new VideoListComponent2(host.page, null, null));
        component.initData(init("\"autoPlay\":true,", 6));
        run(1000);
        TiktokAdapter adapter = adapter(component.getHostView());
        PLVideoView player = component.getHostView().getVideoView();

        ViewPager2 pager = component.getHostView().findViewById(R.id.view_pager2);
        pager.setCurrentItem(1, false);
        run(1000);
        pager.setCurrentItem(0, false);
        run(1000);

        // refreshData swaps the six items for ids 20 to 23; start must then load the new page 0's
        // url into the player, inside that page's container.
        component.refreshData(host.videos(20, 4));
        run(1000);
        component.start();
        assertEquals(adapter.getItemDataByPosition(0).getVideo(), shadowOf(player).getVideoPath());
        assertSame(item(component.getHostView(), 0).findViewById(R.id.container), player.getParent());

        pager.setCurrentItem(2, false);
        run(1000);
        // remove takes a video_id, not a position: id 22 is on the current page 2, and once it is
        // gone, id 23 moves to position 2 and the player loads it there.
        component.remove(22);
        run(1000);
        assertEquals(23, adapter.getItemDataByPosition(2).getVideo_id());
        assertEquals(adapter.getItemDataByPosition(2).getVideo(), shadowOf(player).getVideoPath());
        assertSame(item(component.getHostView(), 2).findViewById(R.id.container), player.getParent());
    }

    @Test
    public void recyclerListPlaysAndPauses() throws Exception {
        VideoListComponent3 component = host.show(new VideoListComponent3(host.page, null, null));
        component.initData(init("", 2));
        run(1000);
        // play is given 100 ms of looper time; the player is then the first child of the item's
        // fl_video frame.
        component.play();
        run(100);
        ViewGroup frame = item(component.getHostView(), 0).findViewById(R.id.fl_video);
        VideoView player = (VideoView) frame.getChildAt(0);

        assertTrue(player.isPlaying());
        assertTrue(host.playStates.contains(VideoView.STATE_PLAYING));
        component.pause();
        assertFalse(player.isPlaying());

        component.refreshData(host.videos(10, 2));
        run(100);
        component.start();
        // clip("10.mp4") rewrites the same file and returns the same URI, so it names the url that
        // item 10 was given.
        assertEquals(host.clip("10.mp4"), ReflectionHelpers.getField(player, "mUrl"));
        // Removing id 10, the item being played, moves the player on to id 11's clip.
        component.remove(10);
        run(1000);
        assertEquals(host.clip("11.mp4"), ReflectionHelpers.getField(player, "mUrl"));
    }

    @Test
    public void pullsAndNearingTheEndAskJsForData() throws Exception {
        VideoListComponent component = host.show(new VideoListComponent(host.page, null, null));
        component.initData(init("", 5));
        run(1000);
        ViewPager2 pager = component.getHostView().findViewById(R.id.view_pager2);
        RefreshLayout refresh = component.getHostView().findViewById(R.id.refreshLayout);

        // Page 1 of five must not ask for data, but page 3 must: JS then gets 2002 with -1 as its
        // data.
        pager.setCurrentItem(1, false);
        run(100);
        assertFalse(host.types().contains(2002));
        pager.setCurrentItem(3, false);
        run(100);
        assertEquals(Integer.valueOf(2002), host.types().get(host.types().size() - 1));
        assertEquals(-1, host.events.get(host.events.size() - 1).getData());

        // A pull-down refresh sends 2001, and refreshData answers it with five items; after the
        // events are cleared, a pull-up must send exactly one 2002.
        refresh.autoRefresh();
        run(2000);
        assertEquals(Integer.valueOf(2001), host.types().get(host.types().size() - 1));
        component.refreshData(host.videos(1, 5));
        run(2000);
        host.events.clear();
        refresh.autoLoadMore();
        run(2000);
        assertEquals(Collections.singletonList(2002), host.types());
    }

    @Test
    public void tapsOnThePlayingPageReachJs() throws Exception {
        VideoListComponent component = host.show(new VideoListComponent(host.page, null, null));
        // showRing and showLocation are set so the ring and location views are shown for the
        // clicks below.
        component.initData(init("\"autoPlay\":true,\"showLocation\":true,\"showRing\":true,", 2));
        run(1000);
        View page = item(component.getHostView(), 0);
        host.events.clear();

        // Views are clicked in this order, then the first tag.
        int[] ids = {R.id.iv_avatar, R.id.iv_attention, R.id.iv_like, R.id.iv_comment, R.id.iv_more, R.id.tv_name, R.id.tv_location, R.id.iv_ring};
        for (int id : ids) {
            page.findViewById(id).performClick();
        }
        ((RecyclerView) page.findViewById(R.id.rv_tags)).getChildAt(0).performClick();
        // The types follow the click order: avatar 1001, attention 1002, like 1003, comment 1004,
        // more 1005, name 1006, location 1008, ring 1009 and tag 1007.
        assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1005, 1006, 1008, 1009, 1007), host.types());
        // Tap events carry the item's video_id boxed as a Long; the tag event instead carries the
        // tag's topicsId, 100 + 1 = 101.
        assertEquals(1L, host.events.get(0).getData());
        assertEquals(101L, host.events.get(8).getData());
    }

    /**
     * Sends a down and an up at (100, 100) with the same timestamp straight to the view, not
     * through the window.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * The second tap follows the first after 100 ms of looper time, which the checks below rely on
     * being read as a double tap.
     */
    private static void doubleTap(View view) {
        tap(view);
        run(100);
        tap(view);
    }

    /**
     * After the tap, the looper runs 400 ms before the caller checks the result.
     */
    private static void singleTap(View view) {
        tap(view);
        run(400);
    }

    @Test
    public void doubleTapLikesOnceAndBlocksSingleTapsForHalfASecond() throws Exception {
        VideoListComponent component = host.show(new VideoListComponent(host.page, null, null));
        component.initData(init("\"autoPlay\":true,\"useCache\":false,", 2));
        run(1000);
        TikTokView page = item(component.getHostView(), 0).findViewById(R.id.tiktok_View);
        VideoView player = component.getHostView().getVideoView();
        // The child count is taken before the taps to check that a double tap adds exactly one
        // view to the page.
        int children = page.getChildCount();
        host.events.clear();

        doubleTap(page);
        // A double tap is a like: exactly one 1003 and nothing else.
        assertEquals(Collections.singletonList(1003), host.types());
        assertEquals(children + 1, page.getChildCount());
        // A second double tap 400 ms later sends no further 1003.
        run(400);
        doubleTap(page);
        assertEquals(Collections.singletonList(1003), host.types());

        // A single tap within 500 ms of the double tap does nothing; later it toggles play.
        singleTap(page);
        assertTrue(player.isPlaying());
        Thread.sleep(500); // the block is timed by the wall clock
        // After half a second of wall-clock time, single taps toggle playback again: pause, then
        // resume.
        singleTap(page);
        assertFalse(player.isPlaying());
        singleTap(page);
        assertTrue(player.isPlaying());
    }

    @Test
    public void updateUserInfoStoresTheNewValuesAndRebindsTheLike() throws Exception {
        VideoListComponent component = host.show(new VideoListComponent(host.page, null, null));
        component.initData(init("\"autoPlay\":true,", 2));
        run(1000);
        View page = item(component.getHostView(), 0);
        page.findViewById(R.id.iv_like).performClick();

        // The update names the item by video_id and carries new zans and operation values; after
        // half a second, these must appear in the stored Video and in the like text and icon.
        component.updateUserInfo("{\"video_id\":1,\"title\":\"title1\",\"zans\":11,\"operation\":1}");
        run(500);
        Video stored = adapter(component.getHostView()).getItemDataByPosition(0);
        assertEquals(11, stored.getZans());
        assertEquals(1, stored.getOperation());
        assertEquals("11", text(page, R.id.tv_like));
        assertEquals(R.drawable.icon_sidebar_like, iconOf(page, R.id.iv_like));
    }

    @Test
    public void beforeAnyPlaySettersPauseStopAndUpdatesKeepTheListWorking() throws Exception {
        VideoListComponent first = host.show(new VideoListComponent(host.page, null, null));
        first.initData(init("", 2));
        run(1000);
        // pause and stop before anything has played must not throw, and the later update still
        // reaches the stored item.
        first.pause();
        first.stop();
        first.updateUserInfo("{\"video_id\":1,\"zans\":11}");
        run(500);
        assertEquals(11, adapter(first.getHostView()).getItemDataByPosition(0).getZans());

        // The second component replaces the first as the activity content, and setUseCache(false)
        // is called before initData.
        VideoListComponent2 second = host.show(new VideoListComponent2(host.page, null, null));
        second.setUseCache(false);
        second.initData(init("", 2));
        run(1000);
        second.pause();
        second.stop();
        second.updateUserInfo("{\"video_id\":2,\"zans\":22}");
        run(500);
        assertEquals(22, adapter(second.getHostView()).getItemDataByPosition(1).getZans());
        // start then puts the PL player into START, even after the earlier stop.
        second.start();
        assertEquals(ShadowVideoView.START, shadowOf(second.getHostView().getVideoView()).getCurrentVideoState());
    }

    @Test
    public void recyclerListUpdateUserInfoRebindsTheItem() throws Exception {
        VideoListComponent3 component = host.show(new VideoListComponent3(host.page, null, null));
        component.initData(init("", 2));
        run(1000);

        // Only video_id and title are sent; after rebinding, the page for id 1 must show the new
        // title.
        component.updateUserInfo("{\"video_id\":1,\"title\":\"renamed\"}");
        run(500);
        assertEquals("renamed", text(item(component.getHostView(), 0), R.id.tv_title));
    }

    @Test
    public void removeDropsTheFirstMatchAndPlaysTheNext() throws Exception {
        VideoListComponent component = host.show(new VideoListComponent(host.page, null, null));
        component.initData(init("\"autoPlay\":true,\"useCache\":false,", 3));
        run(1000);
        TiktokAdapter adapter = adapter(component.getHostView());
        String next = adapter.getItemDataByPosition(1).getVideo();

        // Removing id 1, the playing item, leaves ids 2 and 3; the player loads what was at
        // position 1 and keeps playing.
        component.remove(1);
        run(1000);
        assertEquals(2, adapter.getDataList().size());
        assertEquals(2, adapter.getItemDataByPosition(0).getVideo_id());
        assertEquals(next, ReflectionHelpers.getField(component.getHostView().getVideoView(), "mUrl"));
        assertTrue(component.getHostView().getVideoView().isPlaying());
    }

    @Test
    public void settingsWaitForInitDataAndReachTheNextPlay() throws Exception {
        VideoListComponent component = host.show(new VideoListComponent(host.page, null, null));
        // A play picture is set before initData, pointing at no file; the page must end up with
        // the one set later.
        component.setPlayPic("/sdcard/ignored.png");
        component.initData(init("\"useCache\":false,", 2));
        run(1000);

        File pic = new File(host.dir, "play.png");
        // A real 8x8 PNG is written so the play button has an image it can decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", pic);
        component.setPlayPic(pic.getPath());
        component.start();
        TikTokView page = item(component.getHostView(), 0).findViewById(R.id.tiktok_View);
        // After start, the current page holds the path that was set last.
        assertEquals(pic.getPath(), page.getPlayPic());
        ImageView playButton = page.findViewById(R.id.play_btn);
        // The image arrives asynchronously, so the loop waits up to 100 rounds (about five seconds
        // of wall clock), running 10 ms of looper time per round so that a result posted to the
        // main thread is delivered.
        for (int i = 0; i < 100 && !(playButton.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            run(10);
        }
        assertTrue(playButton.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void setShowStatusShowsOrHidesTheList() throws Exception {
        VideoListComponent2 component = host.show(new VideoListComponent2(host.page, null, null));
        // setShowStatus changes the host view's visibility at once, with no looper run: false
        // gives GONE and true gives VISIBLE.
        component.setShowStatus(false);
        assertEquals(View.GONE, component.getHostView().getVisibility());
        component.setShowStatus(true);
        assertEquals(View.VISIBLE, component.getHostView().getVisibility());
    }

    @Test
    public void withCacheOnPlayingUsesTheCompletedCopy() throws Exception {
        VideoListComponent component = host.show(new VideoListComponent(host.page, null, null));
        // The cache stays on here, since FeedHost sets VideoAPP.useCache to true and no setting
        // turns it off.
        component.initData(init("", 2));
        run(1000);
        String url = adapter(component.getHostView()).getItemDataByPosition(0).getVideo();
        // getInstance returns the single static PreloadManager, the same object any component got
        // from it.
        PreloadManager preload = PreloadManager.getInstance(host.activity);
        // Waits up to about five seconds of wall clock until getPlayUrl stops returning the url
        // itself, which happens once the background download has renamed its finished copy into
        // the cache.
        for (int i = 0; i < 100 && preload.getPlayUrl(url).equals(url); i++) {
            Thread.sleep(50);
        }

        component.start();
        String played = (String) ReflectionHelpers.getField(component.getHostView().getVideoView(), "mUrl");
        // The player must get the cached file's path, not the file: URI.
        assertNotEquals(url, played);
        // The cached copy must hold exactly what clip wrote for item 1.
        assertEquals("video 1.mp4", new String(java.nio.file.Files.readAllBytes(new File(played).toPath())));
    }
}
