/*
 * Exposes a native video list to the uni-app JavaScript side as a component. Methods marked with
 * UniJSMethod parse JSON into Video or InitData beans and pass them to the RecyclerViewList host
 * view; the list methods preload each item's image first. Taps inside the list come back through a
 * ClickCallback and are relayed to JavaScript as a "sendEvent" event carrying a numeric code.
 * Player state changes are broadcast separately as the global event playStatusCallback.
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
import com.garradex.module.playlist.video.RecyclerViewList;
import com.garradex.module.playlist.video.callback.ClickCallback;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频列表组件 使用原生的recyclerview实现
 */
public class VideoListComponent3 extends UniComponent<RecyclerViewList> {
    /**
     * Holds the same object that initComponentHostView returns as the host view; refreshData
     * reaches the list through this field, while the other methods use getHostView().
     */
    private RecyclerViewList videoListView = null;

    public VideoListComponent3(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * 初始化视频组件
     */
    @Override
    protected RecyclerViewList initComponentHostView(Context context) {
        // Each click callback maps to a numeric code sent through sendEvent: 1001 to 1009 carry
        // the tapped item's id, and 1010 carries the whole Video. The list-level refresh and load
        // requests use 2001 and 2002 with -1, since no item is involved.
        videoListView = new RecyclerViewList(context);
        videoListView.setClickCallback(new ClickCallback() {
            @Override
            public void avatar(long id) {
                sendEvent(1001, id);
            }

            @Override
            public void attention(long id) {
                sendEvent(1002, id);
            }

            @Override
            public void like(long id) {
                sendEvent(1003, id);
            }

            @Override
            public void comment(long id) {
                sendEvent(1004, id);
            }

            @Override
            public void more(long id) {
                sendEvent(1005, id);
            }

            @Override
            public void nickname(long id) {
                sendEvent(1006, id);
            }

            @Override
            public void tag(long id) {
                sendEvent(1007, id);
            }

            @Override
            public void refreshData() {
                sendEvent(2001, -1);
            }

            @Override
            public void loadData() {
                sendEvent(2002, -1);
            }

            @Override
            public void location(long id) {
                sendEvent(1008, id);
            }

            @Override
            public void ring(long id) {
                sendEvent(1009, id);
            }

            @Override
            public void chooseVideo(Video video) {
                sendEvent(1010, video);
            }
        });
        // Registered when the host view is created, so player state changes reach JavaScript from
        // that point on.
        initGlobalListener();
        return videoListView;
    }

    private void initGlobalListener() {
        // Wraps each play state as a map like {playState: 3} and fires it as the global event
        // playStatusCallback. The event is skipped while there is no SDK instance to fire it on.
        VideoAPP.setPlayStatusCallback(playState -> {
            Map<String, Object> map = new HashMap<>();
            map.put("playState", playState);
            if (mUniSDKInstance != null) {
                mUniSDKInstance.fireGlobalEventCallback("playStatusCallback", map);
            }
        });
    }

    private void sendEvent(int type, Object data) {
        // Stores the code on VideoAPP before firing, then delivers it under the detail key as a
        // ViewStatus that pairs the code with its data. For example, a like on item 42 fires
        // sendEvent with detail ViewStatus(1003, 42).
        VideoAPP.setEventType(type);
        ViewStatus status = new ViewStatus(type, data);
        Map<String, Object> map = new HashMap<>();
        map.put("detail", status);
        fireEvent("sendEvent", map);
    }

    /**
     * 刷新数据
     */
    @UniJSMethod(uiThread = false)
    public void refreshData(String dataStr) {
        // Runs off the UI thread because uiThread is false. The JSON array is parsed and each
        // item's image preloaded here, using the cover URL, or the video URL when the cover is
        // empty. Only the list update is posted to the view's thread. An exception while parsing
        // or preloading is caught and logged, and the list stays as it was.
        LogUtil.d("loadData:" + dataStr);
        try {
            List<Video> videos = JSONObject.parseArray(dataStr, Video.class);
            for (Video video : videos) {
                String url = video.getCover();
                if (TextUtils.isEmpty(url)) {
                    url = video.getVideo();
                }
                ImageUtil.preload(url);
            }
            videoListView.post(() -> {
                // Passes true here, where loadData passes false.
                videoListView.refresh(videos, true);
            });
        } catch (Exception e) {
            LogUtil.d("数据转换出错2:" + e.getMessage());
        }
    }

    /**
     * 加载数据
     */
    @UniJSMethod(uiThread = false)
    public void loadData(String dataStr) {
        LogUtil.d("loadData:" + dataStr);
        try {
            // Parses and preloads the same way as refreshData; the two methods differ only in the
            // flag they pass to refresh.
            List<Video> videos = JSONObject.parseArray(dataStr, Video.class);
            for (Video video : videos) {
                String url = video.getCover();
                if (TextUtils.isEmpty(url)) {
                    url = video.getVideo();
                }
                ImageUtil.preload(url);
            }
            getHostView().post(() -> {
                getHostView().refresh(videos, false);
            });
        } catch (Exception e) {
            LogUtil.d("数据转换出错1:" + e.getMessage());
        }
    }

    /**
     * 更新指定用户的信息
     */
    @UniJSMethod(uiThread = false)
    public void updateUserInfo(String user) {
        try {
            // Parses one Video from JSON and hands it to the list to update that user's details.
            // Bad JSON is logged and ignored.
            Video video = JSONObject.parseObject(user, Video.class);
            getHostView().updateUserInfo(video);
        } catch (Exception e) {
            LogUtil.d("数据转换出错:" + e.getMessage());
        }
    }

    /**
     * 初始化视频数据
     */
    @UniJSMethod
    public void initData(String initStr) {
        try {
            // Logs the parsed object's icon paths, then stores it in the list. A parse error is
            // logged at error level, and nothing is stored.
            InitData data = JSONObject.parseObject(initStr, InitData.class);
            LogUtil.d(data.getPlayPic() + "," + data.getCommentPic() + "," + data.getMorePic() + "," + data.getLikePic() + "," + data.getUnlikePic());
            getHostView().setInitData(data);
        } catch (Exception e) {
            LogUtil.e("initData:" + e.getMessage());
        }
    }

    /**
     * 是否使用缓存
     */
    @UniJSMethod
    public void setUseCache(boolean cache) {
        // This and the setters below write into the InitData object the list returns from
        // getInitData(), and do nothing until initData has stored one.
        if (getHostView().getInitData() != null) {
            getHostView().getInitData().setUseCache(cache);
        }
    }

    /**
     * 点赞状态图
     */
    @UniJSMethod
    public void setLikePic(String path) {
        if (getHostView().getInitData() != null) {
            getHostView().getInitData().setLikePic(path);
        }
    }

    /**
     * 取消点赞状态图
     */
    @UniJSMethod
    public void setUnlikePic(String path) {
        if (getHostView().getInitData() != null) {
            getHostView().getInitData().setUnlikePic(path);
        }
    }

    /**
     * 评论图片
     */
    @UniJSMethod
    public void setCommentPic(String path) {
        if (getHostView().getInitData() != null) {
            getHostView().getInitData().setCommentPic(path);
        }
    }

    /**
     * 播放图片
     */
    @UniJSMethod
    public void setPlayPic(String path) {
        if (getHostView().getInitData() != null) {
            getHostView().getInitData().setPlayPic(path);
        }
    }

    /**
     * 更多图片
     */
    @UniJSMethod
    public void setMorePic(String path) {
        if (getHostView().getInitData() != null) {
            getHostView().getInitData().setMorePic(path);
        }
    }

    /**
     * 删除视频列表中的指定视频
     */
    @UniJSMethod
    public void remove(int videoId) {
        // Deletes by video id, not by list position.
        getHostView().deleteByVideoId(videoId);
    }

    /**
     * 播放
     */
    @UniJSMethod
    public void play() {
        LogUtil.d("play:" + getRef());
        getHostView().play(false);
    }

    /**
     * 播放
     */
    @UniJSMethod
    public void start() {
        LogUtil.d("start:" + getRef());
        // Differs from play only in passing true to the list's play.
        getHostView().play(true);
    }


    /**
     * 暂停
     */
    @UniJSMethod
    public void pause() {
        LogUtil.d("pause");
        getHostView().pause();
    }


    /**
     * 停止
     */
    @UniJSMethod
    public void stop() {
        getHostView().stop();
    }

    @UniJSMethod
    public void setShowStatus(boolean isShow) {
        LogUtil.d("setShowStatus:" + getRef() + "," + isShow);
        // Uses GONE rather than INVISIBLE, so the hidden list takes no layout space.
        getHostView().setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
