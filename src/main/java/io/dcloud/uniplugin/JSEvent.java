/*
 * Object exposed to page JavaScript through @JavascriptInterface. The page reads a JSON string
 * holding the token given at construction. Its requests to block back navigation or to close are
 * forwarded to the Callback supplied by the host; with a null Callback they are only logged.
 */
package io.dcloud.uniplugin;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class JSEvent {
    private String token = "";
    private boolean disableBack = true;
    private Callback callback;

    public JSEvent(String token, boolean disableBack, Callback callback) {
        this.token = token;
        this.callback = callback;
        this.disableBack = disableBack;
    }

    @JavascriptInterface
    public String getParam() {
        // The token is placed between quotes as it is, so getParam returns text such as
        // {"token":"abc"} for token abc.
        String json = "{\"token\":\"" + this.token + "\"}";
        Log.d("webviewlog", "JsObject.getParam:" + json);
        return json;
    }

    @JavascriptInterface
    public void disableBack(boolean isDisable) {
        Log.d("webviewlog", "JsObject.disableBack:" + disableBack);
        if (callback != null) {
            callback.disableBack(isDisable);
        }
    }

    @JavascriptInterface
    public void closeWindows() {
        Log.d("webviewlog", "JsObject.closeWindows");
        if (callback != null) {
            callback.finish();
        }
    }

    /**
     * Called from the WebView's JavaScript bridge thread, not the UI thread.
     */
    public interface Callback {

        void disableBack(boolean isDisable);

        void finish();

    }

}
