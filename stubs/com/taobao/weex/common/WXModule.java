/*
 * Stand-in for Weex's module base class (not served by any registry here); the host sets the
 * page instance before JS calls the module.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
