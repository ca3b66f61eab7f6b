/*
 * The README's example: plays the uni-app host's part under Robolectric (the Android host). It
 * starts the plug-ins as the host does, shows each video component in an activity, calls the
 * modules as JS does and prints what JS receives. Not a test: `mvn test` does not run it.
 */

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garradex.module.playlist.VideoListComponent;
import com.garradex.module.playlist.VideoListComponent2;
import com.garradex.module.playlist.VideoListComponent3;
import com.garradex.module.playlist.VideoModuleAppProxy;
import com.garradex.module.playlist.video.VideoListViewPL;
import com.pili.pldroid.player.widget.PLVideoView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.uniplugin.AppProxy;
import io.dcloud.uniplugin.JSEvent;
import io.dcloud.uniplugin.Main;
import uni.garradex.io.uniplugin_sms.SMSApi;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android classes, a paused main looper that run advances, and
 * the shadows through which the code fakes the device, reads back the started activity and scans
 * log output.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The page's JS side: prints every event and result the plug-ins send. */
    static WXSDKInstance page(Activity activity) {
        // The page overrides only the two ways a plug-in reaches JS: fireEvent carries one
        // component's event with its ref and type, and fireGlobalEventCallback carries a global
        // event by name. Each prints the params map serialized by fastjson, so beans inside it
        // appear as JSON objects.
        return new WXSDKInstance(activity) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> params) {
                System.out.println("JS <- component " + ref + " " + type + " " + JSON.toJSONString(params));
            }

            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                System.out.println("JS <- global " + eventName + " " + JSON.toJSONString(params));
            }
        };
    }

    /**
     * Callback handed to module calls where JS would pass a function; invokeAndKeepAlive forwards
     * to invoke, so a result meant for repeated delivery prints the same way as a one-shot one.
     */
    static final JSCallback PRINT = new JSCallback() {
        @Override
        public void invoke(Object data) {
            System.out.println("JS <- callback " + JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };

    /**
     * Advances the main looper's clock by the given time and runs every task posted or delayed
     * within it, so the components' posted and delayed work runs only inside these calls.
     */
    static void run(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void host() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The app's own keys for the SMS service, as its manifest meta-data would give them.
        Bundle keys = new Bundle();
        keys.putString("MOBAppKey", "example-key");
        keys.putString("MOBAppSecret", "example-secret");
        // Replaces the meta-data of the package info that the shadow package manager keeps for
        // this app, so code reading the application's meta-data sees both keys.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = keys;
        // The device: every media source plays for 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));

        // Both plug-in proxies get the application's onCreate before any component or module
        // object exists.
        new VideoModuleAppProxy().onCreate(app);
        new AppProxy().onCreate(app);

        // setup() takes the activity through create, start and resume, so views given to
        // setContentView are attached and can lay out when the looper runs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance page = page(activity);

        // The clip sits in a fresh temp directory and is referred to by its file: URI, so playback
        // and any caching read a local file.
        File dir = Files.createTempDirectory("feed").toFile();
        File clip = new File(dir, "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // One initData payload is reused for all three components. The settings sit at the top
        // level beside a "data" array of two items: one is 720x1280, and the other is 1280x720
        // with an empty address and no "topics" key.
        String data = "{\"autoPlay\":true,\"showLocation\":true,\"data\":["
                + "{\"video_id\":1,\"video\":\"" + clip.toURI() + "\",\"width\":720,\"height\":1280,\"nickname\":\"ann\",\"title\":\"first\",\"zans\":12345,\"address\":\"Hangzhou\",\"topics\":[{\"name\":\"travel\",\"topicsId\":7}]},"
                + "{\"video_id\":2,\"video\":\"" + clip.toURI() + "\",\"width\":1280,\"height\":720,\"nickname\":\"bo\",\"title\":\"second\",\"zans\":3,\"address\":\"\"}]}";

        // All three components share the one printing page; the other two constructor arguments
        // are null.
        UniComponent<?>[] components = {
                new VideoListComponent(page, null, null),
                new VideoListComponent2(page, null, null),
                new VideoListComponent3(page, null, null)};
        for (UniComponent<?> component : components) {
            System.out.println("== " + component.getClass().getSimpleName());
            // createView builds the component's root view, which then becomes the whole activity
            // content and replaces the previous component's view; the one-second run lets it
            // attach and lay out before data arrives.
            View host = component.createView();
            activity.setContentView(host, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            run(Duration.ofSeconds(1));
            // initData, play and stop are found by reflection because UniComponent<?> does not
            // declare them. Each class needs public methods with exactly these names, with
            // initData taking one String, or getMethod throws NoSuchMethodException.
            component.getClass().getMethod("initData", String.class).invoke(component, data);
            // Two seconds let the list bind its pages from the new data before play is called.
            run(Duration.ofSeconds(2));
            component.getClass().getMethod("play").invoke(component);
            // Only a host that is a VideoListViewPL gets its player's callbacks fired by hand; for
            // the other two lists, the six-second run below is all that moves playback forward.
            if (host instanceof VideoListViewPL) {
                // The device behind the PL player's VideoView: prepared, first frame, end.
                PLVideoView player = ((VideoListViewPL) host).getVideoView();
                // Each callback gets a fresh MediaPlayer. The prepared and completion listeners
                // are the ones registered on the PLVideoView, read from its shadow, while the info
                // listener is read from the field mOnInfoListener by reflection.
                shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
                ((MediaPlayer.OnInfoListener) ReflectionHelpers.getField(player, "mOnInfoListener"))
                        .onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                shadowOf(player).getOnCompletionListener().onCompletion(new MediaPlayer());
            }
            // Six seconds is longer than the five seconds the shadow media player gives every
            // source, so playback driven by it completes within this wait.
            run(Duration.ofSeconds(6));
            // stop is called before the next component takes over the content view.
            component.getClass().getMethod("stop").invoke(component);
        }

        System.out.println("== Main.openWebView");
        Main main = new Main();
        // Both of Main's instance fields are set to the same printing page before openWebView
        // runs, as the host would set them.
        main.mWXSDKInstance = page;
        main.mUniSDKInstance = page;
        // The options carry the url to load and the token the page may ask for; PRINT receives
        // whatever the module returns to JS.
        main.openWebView(JSONObject.parseObject("{\"url\":\"file:///android_asset/index.html\",\"token\":\"t-123\"}"), PRINT);
        // Robolectric records the Intent instead of starting anything; if the module started no
        // activity, this returns null and the next line throws NullPointerException.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The system starts the activity the module asked for.
        Activity web = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // The WebView is found as the first child of the android.R.id.content frame, which holds
        // for an activity that passes a WebView to setContentView.
        android.webkit.WebView webView = (android.webkit.WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("page loads " + shadowOf(webView).getLastLoadedUrl());
        // The object registered under "JsObject" is what page script would call; here Java calls
        // its methods directly, and the cast requires it to be a JSEvent.
        JSEvent jsObject = (JSEvent) shadowOf(webView).getJavascriptInterface("JsObject");
        System.out.println("JsObject.getParam() = " + jsObject.getParam());
        // isFinishing reports whether closeWindows led the activity to finish.
        jsObject.closeWindows();
        System.out.println("closed: " + web.isFinishing());

        System.out.println("== SMSApi");
        // SMSApi's page field is set to the printing page before sendCode, so anything it fires at
        // the page is printed.
        SMSApi sms = new SMSApi();
        sms.mWXSDKInstance = page;
        sms.sendCode(JSONObject.parseObject("{\"zone\":\"86\",\"phoneNumber\":\"13800000000\",\"template\":\"1\",\"getCodeMethod\":\"SMS\"}"), PRINT);
        String code = null;
        // Every log line under the tag SMSSDK is searched for "code " followed by digits, and the
        // last matching line wins. If none matches, code stays null and the confirmation sends the
        // text "null".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            Matcher m = Pattern.compile("code (\\d+)").matcher(item.msg);
            if (m.find()) {
                code = m.group(1);
            }
        }
        System.out.println("the phone got code " + code);
        // The code read from the log is confirmed with the same zone and phone number it was sent
        // to.
        sms.comfirmCode(JSONObject.parseObject("{\"zone\":\"86\",\"phoneNumber\":\"13800000000\",\"code\":\"" + code + "\"}"), PRINT);
    }
}
