package io.dcloud.uniplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows APP.url in a WebView; the page reaches the token, the back lock and closing through the
 * JS object "JsObject".
 */
public class HSWebviewActivity extends Activity {
    private boolean disableBack = true;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JSEvent(APP.token, disableBack, new JSEvent.Callback() {
            @Override
            public void disableBack(boolean isDisable) {
                disableBack = isDisable;
            }

            @Override
            public void finish() {
                HSWebviewActivity.this.finish();
            }
        }), "JsObject");
        setContentView(webView);
        webView.loadUrl(APP.url);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the page keeps it disabled.
        if (!disableBack) {
            super.onBackPressed();
        }
    }
}
