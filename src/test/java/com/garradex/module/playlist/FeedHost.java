/*
 * Sets up a fresh host for each feed test and offers helpers around it. The constructor fixes the
 * shadow media length, starts the module proxy, resets two VideoAPP statics and makes an activity
 * whose page records event details and play states in lists. show puts a component's view into
 * that activity, and run advances the main looper. clip and videos make the local files and the
 * JSON item arrays that initData, refreshData and loadData take. item finds a bound item view by
 * adapter position.
 */
package com.garradex.module.playlist;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garradex.module.playlist.bean.ViewStatus;
import com.taobao.weex.WXSDKInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.dcloud.feature.uniapp.ui.component.UniComponent;

import static org.robolectric.Shadows.shadowOf;

/**
 * The uni-app host as the feed's tests need it: starts the plug-in, shows a component in an
 * activity, and records what its page's JS receives.
 */
class FeedHost {
    /**
     * Each component event's "detail", in arrival order; the cast assumes a ViewStatus, so any
     * other detail throws ClassCastException inside the component's fireEvent call.
     */
    final List<ViewStatus> events = new ArrayList<>();
    /**
     * The "playState" of each global event, in arrival order; an event without that key adds null.
     */
    final List<Integer> playStates = new ArrayList<>();
    final Activity activity;
    final WXSDKInstance page;
    final File dir;

    FeedHost() throws Exception {
        // The device: every media source plays for 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        new VideoModuleAppProxy().onCreate(RuntimeEnvironment.getApplication());
        // VideoAPP's fields are static and outlive any one host, so each new host resets them;
        // useCache starts true, and tests turn it off with "useCache":false or setUseCache(false).
        VideoAPP.useCache = true;
        VideoAPP.curUUID = "";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WXSDKInstance(activity) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> params) {
                events.add((ViewStatus) params.get("detail"));
            }

            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                playStates.add((Integer) params.get("playState"));
            }
        };
        dir = Files.createTempDirectory("feed").toFile();
    }

    <C extends UniComponent<?>> C show(C component) {
        // The component's new root view becomes the whole activity content, replacing any previous
        // one, and a second of looper time lets it attach and lay out; the same component is
        // returned so a test can build, show and keep it in one line.
        activity.setContentView(component.createView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        run(1000);
        return component;
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A local video file, so nothing leaves the machine. */
    String clip(String name) throws Exception {
        File file = new File(dir, name);
        // The file's text is "video " plus its name, so a cached copy can be told apart by its
        // content: clip("1.mp4") holds "video 1.mp4".
        Files.write(file.toPath(), ("video " + name).getBytes());
        // The same name always gives the same file and URI string (the file is rewritten), so
        // tests can call clip again to get the url an item was given.
        return file.toURI().toString();
    }

    /** JSON items as JS sends them: ids 1..count, with local clips. */
    String videos(int first, int count) throws Exception {
        StringBuilder json = new StringBuilder("[");
        // Ids run from first to first + count - 1, so videos(3, 2) gives 3 and 4. zans is id * 10
        // and the single topic's topicsId is 100 + id, so item 1's tag id is 101.
        for (int id = first; id < first + count; id++) {
            json.append(id == first ? "" : ",").append("{\"video_id\":").append(id)
                    .append(",\"video\":\"").append(clip(id + ".mp4")).append("\",\"cover\":\"\",\"width\":720,\"height\":1280")
                    .append(",\"nickname\":\"user").append(id).append("\",\"title\":\"title").append(id)
                    .append("\",\"zans\":").append(id * 10).append(",\"address\":\"\",\"topics\":[{\"name\":\"tag").append(id)
                    .append("\",\"topicsId\":").append(100 + id).append("}]}");
        }
        return json.append("]").toString();
    }

    List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        for (ViewStatus status : events) {
            types.add(status.getType());
        }
        return types;
    }

    /** The item view at this adapter position of a ViewPager2 list or of component 3's list. */
    static View item(View host, int position) {
        ViewPager2 pager = host.findViewById(R.id.view_pager2);
        // A ViewPager2's first child is its internal RecyclerView; component 3's list is rv_video
        // instead, and a host with neither throws NullPointerException.
        RecyclerView list = pager != null ? (RecyclerView) pager.getChildAt(0) : host.findViewById(R.id.rv_video);
        // Returns null when no holder is bound at that position, for example a page not yet laid
        // out.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
