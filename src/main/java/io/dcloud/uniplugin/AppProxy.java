/*
 * Hooks application creation so that APP.init receives the Application object.
 */
package io.dcloud.uniplugin;

import android.app.Application;

import io.dcloud.weex.AppHookProxy;

public class AppProxy implements AppHookProxy {
    @Override
    public void onCreate(Application application) {
        APP.init(application);
    }
}
