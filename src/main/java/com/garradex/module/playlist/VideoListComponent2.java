/*
 * Bridges a VideoListViewPL-backed video feed to uni-app script, using the same JS methods, event
 * codes and play-status forwarding as VideoListComponent. Before handing any list to the view, it
 * asks ImageUtil to preload one image for each video. JSON parsing and preloading run on the
 * calling script thread, and only the list update is posted to the view. Its initData stores the
 * settings on the view alone and leaves VideoAPP.useCache untouched.
 */
package com.garradex.module.playlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.garradex.module.playlist.bean.InitData;
import com.garradex.module.playlist.bean.Video;
import com.garradex.module.playlist.bean.ViewStatus;
import com.garradex.module.playlist.util.ImageUtil;
import com.garradex.module.playlist.util.LogUtil;
import com.garradex.module.playlist.video.VideoListViewPL;
import com.garradex.module.playlist.video.callback.ClickCallback;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListComponent2 extends UniComponent<VideoListViewPL> {
    /**
     * Assigned in initComponentHostView; later calls reach the view through getHostView().
     */
    private VideoListViewPL videoListView=null;




    public VideoListComponent2(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }

    @Override
    protected VideoListViewPL initComponentHostView(Context context) {
        videoListView = new VideoListViewPL(context);
        // The codes match VideoListComponent: 1001 to 1010 carry an item id, or the Video itself
        // for chooseVideo, and 2001 and 2002 carry -1.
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
        // Whichever of the two components builds its view last owns the VideoAPP play-status slot.
        initGlobalListener();
        return videoListView;
    }

    private void initGlobalListener(){
        VideoAPP.setPlayStatusCallback((playState) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("playState", playState);
            if (mUniSDKInstance != null) {
                mUniSDKInstance.fireGlobalEventCallback("playStatusCallback",params);
            }
        });
    }

    private void sendEvent(int type,Object data){
        // The code is stored before firing; for example, tapping the ring control on item 7 stores
        // 1009 and fires detail = ViewStatus(1009, 7L).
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
        try {
            List<Video> list = JSONObject.parseArray(data,Video.class);
            // This loop runs before the post, so preloading is requested before the view sees the
            // list, and any exception here skips the post just as a parse error does.
            for(Video video : list){
                // The preload target is the cover when it is non-empty, otherwise the value of
                // getVideo; TextUtils.isEmpty treats null and "" alike, so a video with cover null
                // and video "v.mp4" preloads "v.mp4".
                ImageUtil.preload(TextUtils.isEmpty(video.getCover())? video.getVideo(): video.getCover());
            }
            getHostView().post(()->{
                // The view gets true here and false in loadData; apart from the input logging,
                // that flag is the only difference between the two methods.
                getHostView().refresh(list,true);
            });
        }catch (Exception e){
            // Errors are logged and swallowed, and script gets no failure signal.
            LogUtil.d("数据转换出错:"+e.getMessage());
        }
    }

    //加载更多数据
    @UniJSMethod(uiThread = false)
    public void loadData(String data) {
        try {
            List<Video> list = JSONObject.parseArray(data,Video.class);
            for(Video video : list){
                ImageUtil.preload(TextUtils.isEmpty(video.getCover())? video.getVideo(): video.getCover());
            }
            getHostView().post(()->{
                getHostView().refresh(list,false);
            });
        }catch (Exception e){
            LogUtil.d("数据转换出错:"+e.getMessage());
        }
    }


    @UniJSMethod(uiThread = false)
    public void updateUserInfo(String data) {
        try {
            // Expects one JSON object shaped like Video.
            Video userInfo = JSONObject.parseObject(data,Video.class);
            getHostView().updateUserInfo(userInfo);
        }catch (Exception e){
            LogUtil.d("数据转换出错:"+e.getMessage());
        }
    }


    @UniJSMethod
    public void initData(String data){
        try{
            // Only the view keeps these settings, so VideoAPP.useCache keeps whatever value it
            // already held.
            InitData initData = JSONObject.parseObject(data,InitData.class);
            getHostView().setInitData(initData);
        }catch (Exception e){
            LogUtil.e("initData:"+e.getMessage());
        }
    }


    @UniJSMethod
    public void setUseCache(boolean useCache){
        // These setters do nothing until initData has stored settings; each changes only the
        // view's copy.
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
        // false here versus true in start is the only difference between the two commands.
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
        // GONE takes the view out of layout, not just out of sight.
        getHostView().setVisibility(isShowFlag ? View.VISIBLE : View.GONE);
    }

}
