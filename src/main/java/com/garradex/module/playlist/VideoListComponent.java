/*
 * Exposes a VideoListView-backed video feed to uni-app script. Script calls the JS methods to pass
 * JSON lists, settings and playback commands into the view. User actions in the view come back
 * through ClickCallback, and sendEvent turns each one into a numeric code plus a payload, fired as
 * the "sendEvent" component event. Building the host view also registers a listener in the shared
 * VideoAPP slot that forwards play-state changes as the global "playStatusCallback" event.
 */
package com.garradex.module.playlist;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.garradex.module.playlist.bean.InitData;
import com.garradex.module.playlist.bean.Video;
import com.garradex.module.playlist.bean.ViewStatus;
import com.garradex.module.playlist.util.LogUtil;
import com.garradex.module.playlist.video.VideoListView;
import com.garradex.module.playlist.video.callback.ClickCallback;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListComponent extends UniComponent<VideoListView> {
    /**
     * Assigned in initComponentHostView; refreshData posts through this field, while the other
     * methods reach the view through getHostView().
     */
    private VideoListView videoListView=null;




    public VideoListComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }

    @Override
    protected VideoListView initComponentHostView(Context context) {
        videoListView = new VideoListView(context);
        // Each action maps to a fixed code: 1001 to 1010 carry the item id, or the whole Video for
        // chooseVideo, and 2001 and 2002 ask script to refresh or load more. For example, liking
        // item 42 calls sendEvent(1003, 42L), so script receives detail = ViewStatus(1003, 42).
        videoListView.setClickCallback(new ClickCallback() {
            @Override
            public void avatar(long id) {
                sendEvent(1001,id);
            }

            @Override
            public void attention(long id) {
                sendEvent(1002,id);
            }

            @Override
            public void like(long id) {
                sendEvent(1003,id);
            }

            @Override
            public void comment(long id) {
                sendEvent(1004,id);
            }

            @Override
            public void more(long id) {
                sendEvent(1005,id);
            }
            @Override
            public void nickname(long id) {
                sendEvent(1006,id);
            }
            @Override
            public void tag(long id){
                sendEvent(1007,id);
            }
            @Override
            public void refreshData(){
                // No item applies here, so -1 is sent; as an int literal it is boxed as an
                // Integer, while ids arrive boxed as Long.
                sendEvent(2001,-1);
            }
            @Override
            public void loadData(){
                sendEvent(2002,-1);
            }

            @Override
            public void location(long id){
                sendEvent(1008,id);
            }

            @Override
            public void ring(long id) {
                sendEvent(1009,id);
            }
            @Override
            public void chooseVideo(Video video) {
                sendEvent(1010,video);
            }
        });
        // Runs on every host-view creation and replaces any listener that another component has
        // put in VideoAPP.
        initGlobalListener();
        return videoListView;
    }

    private void initGlobalListener(){
        VideoAPP.setPlayStatusCallback((playState) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("playState", playState);
            // Play-state reports that arrive while no instance is attached are dropped.
            if (mUniSDKInstance != null) {
                mUniSDKInstance.fireGlobalEventCallback("playStatusCallback",params);
            }
        });
    }

    private void sendEvent(int type,Object data){
        // The code is recorded globally before firing, so VideoAPP.getEventType reflects the
        // latest action from any component.
        VideoAPP.setEventType(type);
        ViewStatus viewStatus = new ViewStatus(type,data);
        Map<String, Object> params = new HashMap<>();
        params.put("detail",viewStatus);
        fireEvent("sendEvent", params);
    }

    //刷新数据
    @UniJSMethod(uiThread = false)
    public void refreshData(String data) {
        LogUtil.d("loadData:"+data);
        // Runs off the UI thread (uiThread = false), so the parsing happens here and only the view
        // update is posted to the view's thread; the true flag here, against false in loadData, is
        // the only difference between the two paths.
        try {
            List<Video> list = JSONObject.parseArray(data,Video.class);
            videoListView.post(()->{
                videoListView.refresh(list,true);
            });
        }catch (Exception e){
            // Malformed JSON is logged and ignored, and because nothing is posted the displayed
            // list stays as it was.
            LogUtil.d("数据转换出错2:"+e.getMessage());
        }
    }

    //加载更多数据
    @UniJSMethod(uiThread = false)
    public void loadData(String data) {
        LogUtil.d("loadData:"+data);
        try {
            List<Video> list = JSONObject.parseArray(data,Video.class);
            getHostView().post(()->{
                getHostView().refresh(list,false);
            });
        }catch (Exception e){
            LogUtil.d("数据转换出错1:"+e.getMessage());
        }
    }


    @UniJSMethod(uiThread = false)
    public void updateUserInfo(String data) {
        try {
            // Expects a single JSON object shaped like Video; parse errors are only logged.
            Video userInfo = JSONObject.parseObject(data,Video.class);
            getHostView().updateUserInfo(userInfo);
        }catch (Exception e){
            LogUtil.d("数据转换出错:"+e.getMessage());
        }
    }


    @UniJSMethod
    public void initData(String data){
        try{
            // The cache flag is copied into VideoAPP before the settings are stored on the view,
            // so at this point both hold the same value.
            InitData initData = JSONObject.parseObject(data,InitData.class);
            VideoAPP.useCache = initData.isUseCache();
            getHostView().setInitData(initData);
        }catch (Exception e){
            LogUtil.e("initData:"+e.getMessage());
        }
    }


    @UniJSMethod
    public void setUseCache(boolean useCache){
        // Like the setters below it, this does nothing until initData has stored settings, and it
        // changes only the view's InitData, not VideoAPP.useCache.
        if (getHostView().getInitData()!=null){
            getHostView().getInitData().setUseCache(useCache);
        }
    }


    @UniJSMethod
    public void setLikePic(String likePic){
        if (getHostView().getInitData()!=null){
            getHostView().getInitData().setLikePic(likePic);
        }
    }


    @UniJSMethod
    public void setUnlikePic(String unlikePic){
        if (getHostView().getInitData()!=null){
            getHostView().getInitData().setUnlikePic(unlikePic);
        }
    }


    @UniJSMethod
    public void setCommentPic(String commentPic){
        if (getHostView().getInitData()!=null){
            getHostView().getInitData().setCommentPic(commentPic);
        }
    }


    @UniJSMethod
    public void setPlayPic(String playPic){
        if (getHostView().getInitData()!=null){
            getHostView().getInitData().setPlayPic(playPic);
        }
    }



    @UniJSMethod
    public void setMorePic(String morePic){
        if (getHostView().getInitData()!=null){
            getHostView().getInitData().setMorePic(morePic);
        }
    }
    @UniJSMethod
    public void remove(int videoId){
        getHostView().deleteByVideoId(videoId);
    }

    @UniJSMethod
    public void play(){
        LogUtil.d("play:"+getRef());
        // play and start differ only in the flag they hand to the view: false here, true in start.
        getHostView().play(false);
    }

    @UniJSMethod
    public void start(){
        LogUtil.d("start:"+getRef());
        getHostView().play(true);
    }


    @UniJSMethod
    public void pause(){
        LogUtil.d("pause");
        getHostView().pause();
    }

    @UniJSMethod
    public void stop(){
        getHostView().stop();
    }

    //显示还是隐藏
    @UniJSMethod
    public void setShowStatus(boolean isShowFlag){
        LogUtil.d("setShowStatus:"+getRef()+","+isShowFlag);
        // GONE also takes the view out of layout, unlike INVISIBLE.
        getHostView().setVisibility(isShowFlag ? View.VISIBLE : View.GONE);
    }

}
