package io.dcloud.uniplugin;

import android.app.Application;
import android.content.Context;

/**
 * What openWebView hands to HSWebviewActivity: the page's url and the token the page asks for.
 */
public class APP {
    public static String token = "";
    public static String url = "";

    private static Context mContext;

    public static void init(Application application) {
        mContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
