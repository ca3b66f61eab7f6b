/*
 * Stand-in for MobSDK's entry point (MobSDK is a sign-in service no registry here serves). It
 * refuses empty keys, as the service refuses an app it does not know.
 */
package com.mob;

import android.content.Context;
import android.text.TextUtils;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("MOBAppKey and MOBAppSecret are needed");
        }
    }

    /** The user's answer to the privacy policy; the stand-in needs no answer back. */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
