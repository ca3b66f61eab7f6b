/*
 * Stand-in for Weex's page instance (Weex is not served by any registry here). It is the uni-app
 * page instance too, so one object fills both of a module's instance fields.
 */
package com.taobao.weex;

import android.content.Context;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class WXSDKInstance extends UniSDKInstance {
    public WXSDKInstance(Context context) {
        super(context);
    }
}
