/*
 * Holds process-wide static state for the playlist components: the application context, one lazily
 * built looping PLVideoView, the code of the last event sent to script, a cache flag and one
 * play-status listener slot. init must run first, because it stores the context that the video
 * view is built from. It also installs an Ijk-based player factory, with logging on, in the global
 * VideoViewManager config.
 */
package com.garradex.module.playlist;

import android.app.Application;
import android.content.Context;

import com.garradex.module.playlist.util.LogUtil;
import com.garradex.module.playlist.video.callback.PlayStatusCallback;
import com.pili.pldroid.player.widget.PLVideoView;

import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class VideoAPP {


    /**
     * Written by VideoListComponent.initData from the parsed settings.
     */
    public static boolean useCache = true;
    public static String curUUID = "";

    private static Context mContext;

    private static PLVideoView plVideoView;
    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context mContext) {
        VideoAPP.mContext = mContext;
    }

    public static PLVideoView getPLVideoView(){
        // Built once, on the first call, from whatever context is stored at that moment, and
        // reused afterwards, so init or setContext has to run before this.
        if (plVideoView==null){
            plVideoView = new PLVideoView(mContext);
            plVideoView.setLooping(true);
        }
        return plVideoView;
    }

    /**
     * Holds the code passed to the most recent sendEvent of either component and starts at 1.
     */
    private static int eventType = 1;

    public static int getEventType() {
        return eventType;
    }

    public static void setEventType(int eventType) {
        VideoAPP.eventType = eventType;
    }
    public static void init(Application context) {
        LogUtil.d("全局初始化");
        mContext = context.getApplicationContext();
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(IjkPlayerFactory.create())
                .setLogEnabled(true)
                .build());
    }


    /**
     * There is only one slot: each component's initGlobalListener replaces it, so play states go
     * to the instance of the component created last.
     */
    private static PlayStatusCallback playStatusCallback;

    public static PlayStatusCallback getPlayStatusCallback() {
        return playStatusCallback;
    }

    public static void setPlayStatusCallback(PlayStatusCallback playStatusCallback) {
        VideoAPP.playStatusCallback = playStatusCallback;
    }
}
