/*
 * Stand-in for the uni-app SDK's Weex application hook (not served by any registry here): the
 * host calls onCreate with the Application when the app starts.
 */
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
