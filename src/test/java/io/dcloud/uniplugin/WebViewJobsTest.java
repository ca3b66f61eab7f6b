/*
 * Drives the web-view module through Main.openWebView the way a host page calls it, then works
 * with the opened HSWebviewActivity. setUp initialises AppProxy, creates a host activity and gives
 * Main one WXSDKInstance. open() follows the intent Main started into a real activity. jsObject()
 * fetches the page's "JsObject" JavaScript interface. Tests check the loaded URL, the token handed
 * over as JSON, the back-button switch and closing.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs W1 to W4 of the web-view module, through Main as the host calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {
    private Activity hostActivity;
    private Main main;

    @Before
    public void setUp() {
        // AppProxy is started with the application before Main is used, in the same order as on
        // the host.
        new AppProxy().onCreate(RuntimeEnvironment.getApplication());
        hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance page = new WXSDKInstance(hostActivity);
        main = new Main();
        // Both fields point at one page built on hostActivity, so the intent Main starts shows up
        // on that activity's shadow.
        main.mWXSDKInstance = page;
        main.mUniSDKInstance = page;
    }

    private HSWebviewActivity open(String url, String token) {
        // The JSON is built by concatenation, so url and token must not contain quotes. No
        // callback is passed.
        main.openWebView(JSONObject.parseObject("{\"url\":\"" + url + "\",\"token\":\"" + token + "\"}"), null);
        Intent started = shadowOf(hostActivity).getNextStartedActivity();
        assertEquals(HSWebviewActivity.class.getName(), started.getComponent().getClassName());
        // Building from the captured intent hands its extras, such as url and token, to the new
        // activity.
        return Robolectric.buildActivity(HSWebviewActivity.class, started).setup().get();
    }

    private static JSEvent jsObject(Activity activity) {
        // Assumes the WebView is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView shadow keeps each object added with addJavascriptInterface under
        // its name.
        return (JSEvent) shadowOf(webView).getJavascriptInterface("JsObject");
    }

    @Test
    public void openWebViewShowsTheUrlAndAnEmptyUrlOnlyToasts() {
        HSWebviewActivity web = open("https://example.invalid/page", "t-1");
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.invalid/page", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // An empty url is expected to show only the asserted toast and start no activity.
        main.openWebView(JSONObject.parseObject("{\"url\":\"\",\"token\":\"t-1\"}"), null);
        assertEquals("Url不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hostActivity).getNextStartedActivity());
    }

    @Test
    public void pageGetsTheTokenAsJson() {
        assertEquals("{\"token\":\"t-42\"}", jsObject(open("file:///android_asset/a.html", "t-42")).getParam());
    }

    @Test
    public void backIsIgnoredWhileThePageDisablesIt() {
        HSWebviewActivity web = open("file:///android_asset/a.html", "t");
        // Back is expected to be disabled when the page opens, so this press is ignored. Only
        // disableBack(false) lets the next press finish the activity.
        web.onBackPressed();
        assertFalse(web.isFinishing());
        jsObject(web).disableBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void closeWindowsClosesThePage() {
        HSWebviewActivity web = open("file:///android_asset/a.html", "t");
        jsObject(web).closeWindows();
        assertTrue(web.isFinishing());
    }
}
