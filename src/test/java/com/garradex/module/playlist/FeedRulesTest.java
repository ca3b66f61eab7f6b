/*
 * Exercises the playlist module's feed pieces under Robolectric. It covers how TiktokAdapter binds
 * counts and optional views, how TagAdapter refreshes and reports click positions, ImageUtil's
 * cover scaling and frame fallback, PreloadManager switching to a local copy fed by a loopback
 * HTTP server, and the GlideCircleWithBorder avatar crop. Each test builds its own objects on the
 * shared activity. It asserts only on visible results: view text and visibility, drawable resource
 * ids, Glide request fields, observer events, file contents and pixel colours.
 */
package com.garradex.module.playlist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.garradex.module.playlist.adapter.TagAdapter;
import com.garradex.module.playlist.adapter.TiktokAdapter;
import com.garradex.module.playlist.adapter.base.BaseViewHolder;
import com.garradex.module.playlist.bean.InitData;
import com.garradex.module.playlist.bean.Tag;
import com.garradex.module.playlist.bean.Video;
import com.garradex.module.playlist.util.ImageUtil;
import com.garradex.module.playlist.util.cache.PreloadManager;
import com.garradex.module.playlist.widget.GlideCircleWithBorder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the feed's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly created,
     * started and resumed activity to use as context and view parent.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Looks the view up by id and casts it, so an id that names a non-text view fails with a
     * ClassCastException.
     */
    private static String text(BaseViewHolder holder, int id) {
        return ((TextView) holder.getView(id)).getText().toString();
    }

    @Test
    public void pageFormatsCountsAndShowsOptionalPartsByItsSettings() {
        TiktokAdapter adapter = new TiktokAdapter(activity, "VideoList");
        InitData settings = new InitData();
        settings.setShowLocation(true);
        settings.setShowRing(true);
        adapter.setInitData(settings);
        // Worked numbers: 9999 stays "9999", 10000 becomes "1.0w" and 123456 becomes "12.3w".
        // Counts from 10000 up are expected in ten-thousands with one decimal. The address is only
        // spaces, and tv_location is expected hidden even with showLocation on.
        Video video = JSON.parseObject("{\"video_id\":1,\"zans\":9999,\"talks\":10000,\"shares\":123456,\"address\":\"  \",\"operation\":0}", Video.class);
        adapter.refreshAdapter(Collections.singletonList(video));
        // Creating the holder directly, outside a RecyclerView, makes each onBindViewHolder call
        // below run at once.
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);

        adapter.onBindViewHolder(holder, 0);
        assertEquals("9999", text(holder, R.id.tv_like));
        assertEquals("1.0w", text(holder, R.id.tv_comment));
        assertEquals("12.3w", text(holder, R.id.tv_more));
        assertEquals(View.GONE, holder.getView(R.id.tv_location).getVisibility());
        assertEquals(View.VISIBLE, holder.getView(R.id.iv_ring).getVisibility());
        assertEquals(View.VISIBLE, holder.getView(R.id.iv_attention).getVisibility());
        assertEquals(R.drawable.icon_sidebar_unlike, shadowOf(((ImageView) holder.getView(R.id.iv_like)).getDrawable()).getCreatedFromResId());

        // An address shows only while showLocation is on.
        video.setAddress("Hangzhou");
        // The settings object passed to setInitData is changed here, and the next bind is expected
        // to hide the location and leave its text empty.
        settings.setShowLocation(false);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.getView(R.id.tv_location).getVisibility());
        assertEquals("", text(holder, R.id.tv_location));

        // A like payload rebinds only the count and icon.
        video.setZans(10001);
        video.setTitle("not rebound");
        // With payload "1003", 10001 is expected as "1.0w". tv_title must stay empty because this
        // path is not expected to bind the new title.
        adapter.bindWithPayLoad(holder, video, 0, "1003");
        assertEquals("1.0w", text(holder, R.id.tv_like));
        assertEquals("", text(holder, R.id.tv_title));
    }

    @Test
    public void refreshAdapterReplacesAppendsOrClearsByItsForm() {
        TagAdapter adapter = new TagAdapter(activity, "TagList");
        List<String> notified = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified.add("changed");
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notified.add("inserted " + positionStart + "+" + itemCount);
            }
        });
        List<Tag> two = Arrays.asList(new Tag(), new Tag());

        // Trace: the first call gives 2 items and onChanged. The second appends to 4 with neither
        // event recorded. The third appends to 6 and reports "inserted 4+2".
        adapter.refreshAdapter(two, true, false);
        adapter.refreshAdapter(two, false, false);
        adapter.refreshAdapter(two, false, true);
        // An empty list is expected to change nothing even with both flags true: the count stays 6
        // and no further event arrives.
        adapter.refreshAdapter(Collections.emptyList(), true, true);
        assertEquals(6, adapter.getItemCount());
        assertEquals(Arrays.asList("changed", "inserted 4+2"), notified);

        // The cast picks the List overload for a bare null. Null is expected to leave the 6 items,
        // while an empty list clears them.
        adapter.refreshAdapter((List<Tag>) null);
        assertEquals(6, adapter.getItemCount());
        adapter.refreshAdapter(Collections.emptyList());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void aRowClickedAfterARemovalReportsItsCurrentPosition() {
        TagAdapter adapter = new TagAdapter(activity, "TagList");
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener<Tag>() {
            @Override
            public void onItemClick(BaseViewHolder holder, int position, Tag model, Object type) {
                clicked.add(position);
            }

            @Override
            public void onItemLongClick(BaseViewHolder holder, int position, Tag model, Object type) {
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.refreshAdapter(Arrays.asList(new Tag(), new Tag()));
        // Running the main looper lets the RecyclerView lay out and bind. Without it,
        // findViewHolderForAdapterPosition would return null.
        shadowOf(Looper.getMainLooper()).idle();

        View second = list.findViewHolderForAdapterPosition(1).itemView;
        adapter.removeItem(0);
        // Idling again applies the removal, so the captured row now sits at position 0. The click
        // must report that current position, not the one it was bound at.
        shadowOf(Looper.getMainLooper()).idle();
        second.performClick();
        assertEquals(Collections.singletonList(0), clicked);
    }

    /**
     * Only size and cover vary between calls. The clip path is fixed so the fallback test can
     * match it.
     */
    private static Video video(int width, int height, String cover) {
        Video video = new Video();
        video.setWidth(width);
        video.setHeight(height);
        video.setCover(cover);
        video.setVideo("file:///sdcard/clip.mp4");
        return video;
    }

    @Test
    public void coversStretchOnlyTallVideosAndFallBackToTheFrameAtOneSecond() {
        ImageView cover = new ImageView(activity);
        // 540x960 (height 1.78 times width) is expected FIT_XY, while 720x960 (1.33 times) is
        // expected FIT_CENTER.
        ImageUtil.load(activity, video(540, 960, "/sdcard/a.png"), cover);
        assertEquals(ImageView.ScaleType.FIT_XY, cover.getScaleType());
        ImageUtil.load(activity, video(720, 960, "/sdcard/a.png"), cover);
        assertEquals(ImageView.ScaleType.FIT_CENTER, cover.getScaleType());

        // ReflectionHelpers reads the request's private model field, which is what Glide will
        // load. With a cover, the model is the cover path and the one-second frame option is
        // absent.
        RequestBuilder<?> withCover = ImageUtil.getRequestBuild(activity, video(720, 1280, "/sdcard/a.png"));
        assertEquals("/sdcard/a.png", ReflectionHelpers.getField(withCover, "model"));
        assertNotEquals(Long.valueOf(1000 * 1000L), withCover.getOptions().get(VideoDecoder.TARGET_FRAME));
        // An empty cover falls back to the clip URL with VideoDecoder.TARGET_FRAME set. That
        // option is in microseconds, so 1000 * 1000 means one second.
        RequestBuilder<?> frame = ImageUtil.getRequestBuild(activity, video(720, 1280, ""));
        assertEquals("file:///sdcard/clip.mp4", ReflectionHelpers.getField(frame, "model"));
        assertEquals(Long.valueOf(1000 * 1000L), frame.getOptions().get(VideoDecoder.TARGET_FRAME));
        // A plain Glide request lacks that frame option, so ImageUtil's fallback request sets it
        // rather than Glide's defaults.
        assertNotEquals(Long.valueOf(1000 * 1000L), Glide.with(activity).load("/sdcard/b.png").getOptions().get(VideoDecoder.TARGET_FRAME));
    }

    @Test
    public void preloadPlaysTheOriginalUntilTheCopyIsCompleteAndCancelLeavesNoCopy() throws Exception {
        // The latch holds every response until release. Both tasks are therefore still in flight
        // when the original URL is checked and one task is cancelled.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The body echoes the request path, so the cached file shows which URL produced it.
            byte[] body = ("clip " + exchange.getRequestURI()).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        String kept = base + "/kept.mp4";
        String cancelled = base + "/cancelled.mp4";
        PreloadManager preload = PreloadManager.getInstance(activity);
        try {
            preload.addPreloadTask(kept, 0);
            preload.addPreloadTask(cancelled, 1);
            // Before the copy is complete, getPlayUrl is expected to return the original URL
            // unchanged.
            assertEquals(kept, preload.getPlayUrl(kept));
            preload.removePreloadTask(cancelled);
            release.countDown();
            // Polls up to 100 times at 50 ms, about 5 seconds, until getPlayUrl stops returning
            // the original URL.
            for (int i = 0; i < 100 && preload.getPlayUrl(kept).equals(kept); i++) {
                Thread.sleep(50);
            }
            // The extra wait gives the cancelled task time to have written a copy had it kept
            // running, so the next assertion means something.
            Thread.sleep(300);
            // By now getPlayUrl returns a local file path, and that file holds exactly the
            // server's body for /kept.mp4.
            assertEquals("clip /kept.mp4", new String(Files.readAllBytes(new File(preload.getPlayUrl(kept)).toPath())));
            assertEquals(cancelled, preload.getPlayUrl(cancelled));
        } finally {
            server.stop(0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsCroppedToACircleInsideItsBorder() {
        // The 40x20 source is wider than the 20x20 output, so the transform has to crop it to a
        // square.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Resource<Bitmap> resource = BitmapResource.obtain(source, Glide.get(activity).getBitmapPool());

        // The arguments give a 4-pixel blue border on a 20x20 output.
        Bitmap avatar = new GlideCircleWithBorder(4, Color.BLUE).transform(activity, resource, 20, 20).get();
        assertEquals(20, avatar.getWidth());
        assertEquals(20, avatar.getHeight());
        // The corner lies outside the circle and must be transparent. The centre keeps the source
        // red, and (10,1) falls inside the 4-pixel border at the top, so it must be blue.
        assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
        assertEquals(Color.RED, avatar.getPixel(10, 10));
        assertEquals(Color.BLUE, avatar.getPixel(10, 1));
    }
}
