/*
 * Stand-in for the uni-app SDK's application hook (not served by any registry here): the host
 * calls onCreate with the Application when the app starts.
 */
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
