/*
 * Stand-in for the uni-app SDK's module base class (not served by any registry here). The host
 * sets both instance fields (one object serves both) and calls the activity lifecycle hooks.
 */
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule extends WXModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }
}
