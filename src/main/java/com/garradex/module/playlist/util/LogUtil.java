/*
 * Wraps android.util.Log under the fixed tag videolistlog. The two-argument d appends "-item" to
 * the tag, and json logs an object serialized by fastjson.
 */
package com.garradex.module.playlist.util;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class LogUtil {
    public static final String TAG="videolistlog";
    public static void d(String msg){
       Log.d(TAG,msg);
    }

    public static void d(String item, String msg){
        Log.d(TAG+"-"+item,msg);
    }
    public static void e(String msg){
       Log.e(TAG,msg);
    }

    public static void json(Object obj){
        Log.d(TAG, JSONObject.toJSONString(obj));
    }
}
