/*
 * Stand-in for the uni-app host's page instance (the uni-app SDK is not served by any registry
 * here). It holds the page's context and is the way to JS: the host's JS side subclasses it and
 * overrides the two fire methods to receive what the plug-ins send.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UniSDKInstance {
    private final Context mContext;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** A global event, such as "playStatusCallback", to every listener the page's JS registered. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Log.d("UniSDKInstance", "global " + eventName + ": " + params);
    }

    /** An event of the component with this ref, such as "sendEvent", to its JS handler. */
    public void fireEvent(String ref, String type, Map<String, Object> params) {
        Log.d("UniSDKInstance", ref + " " + type + ": " + params);
    }
}
