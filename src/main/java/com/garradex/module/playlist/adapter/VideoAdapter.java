/*
 * Owns one VideoView shared by every list item and moves it into whichever item should play.
 * play() releases the player, detaches it from its previous container, points it at the new
 * video's URL, and adds it to that item's frame; with useCache on, the URL first goes through
 * PreloadManager. play() also keeps that item's cover view, which the state listener hides when
 * playback starts and shows again on idle. Every state change is also forwarded to VideoAPP's
 * play-status callback. lastPosition ties play, refresh and removeItem together.
 */
package com.garradex.module.playlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garradex.module.playlist.R;
import com.garradex.module.playlist.VideoAPP;
import com.garradex.module.playlist.adapter.holder.VideoViewHolder;
import com.garradex.module.playlist.bean.InitData;
import com.garradex.module.playlist.bean.Video;
import com.garradex.module.playlist.util.ImageUtil;
import com.garradex.module.playlist.util.LogUtil;
import com.garradex.module.playlist.util.cache.PreloadManager;
import com.garradex.module.playlist.video.render.TikTokRenderViewFactory;

import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * VideoView适配器，负责管理VideoView，播放和暂停由它负责
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

    /**
     * 用于播放视频的VideoView
     */
    private VideoView videoView;

    /**
     * Off by default. It controls adding preloads on bind, removing them on detach and rewriting
     * the URL in play.
     */
    public boolean useCache = false;

    /**
     * 上次播放的位置，用于页面切回来之后恢复播放
     */
    private int lastPosition = -1;

    /**
     * 数据源
     */
    private List<Video> mDataList = new ArrayList<>();

    private InitData initData;

    public List<Video> getDataList() {
        return mDataList;
    }

    public InitData getInitData() {
        return initData;
    }

    public void setInitData(InitData initData) {
        this.initData = initData;
    }

    private Context mContext;


    public VideoAdapter(Context context) {
        mContext = context;
        // Creates one player for the whole adapter. It loops so a clip restarts at its end, and
        // the state listener is attached only here.
        videoView = new VideoView(context);
        videoView.setLooping(true);
        videoView.addOnStateChangeListener(onStateChangeListener);
        videoView.setRenderViewFactory(TikTokRenderViewFactory.create());
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_video, parent, false);
        VideoViewHolder holder = new VideoViewHolder(itemView);
        // Stores the holder as the view's tag so that play can get it back from the item view it
        // is given.
        itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onViewDetachedFromWindow(VideoViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            Video data = mDataList.get(holder.getAdapterPosition());
            if (useCache)
                PreloadManager.getInstance(holder.itemView.getContext())
                        .removePreloadTask(data.getVideo());
        }
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // With useCache on, the preload is keyed by the video URL and this position.
        Video video = mDataList.get(position);
        //预加载视频
        if (useCache)
            PreloadManager.getInstance(mContext).addPreloadTask(video.getVideo(), position);
        ImageUtil.load(mContext, video, holder.iv_cover);
        holder.tv_title.setText(video.getTitle());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void play(int position, View view) {
        // An empty list has nothing to play.
        if (mDataList.size() == 0) {
            return;
        }
        Video videoBean = mDataList.get(position);
        if (view == null) {
            return;
        }

        //重复播放
        if (position == lastPosition) {
            // Same item as the last call, so the player that is already attached is replayed
            // instead of reloaded.
            videoView.replay(false);
            return;
        }
        VideoViewHolder viewHolder = (VideoViewHolder) view.getTag();
        // Releasing before the move stops the old source. Emptying the old parent detaches the
        // player from the previous item's frame, so it can be added to the new one.
        videoView.release();
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        //释放之前的VideoView


        iv_cover = viewHolder.iv_cover;


        //边播边存
        String playUrl = videoBean.getVideo();
        if (useCache)
            playUrl = PreloadManager.getInstance(mContext).getPlayUrl(playUrl);
        // The player is started and then added to the new holder's fl_video frame.
        videoView.setUrl(playUrl);
        videoView.start();
        //将VideoView添加到ItemView中
        viewHolder.fl_video.addView(videoView);
        LogUtil.d("播放:" + position + "," + playUrl);
        // Remembered so the next call for this position replays instead of reloading, until a
        // reload or a removal puts another item there.
        lastPosition = position;
    }

    public void pause() {
        if (videoView == null) {
            return;
        }
        // Pauses only while playing; in any other state the call does nothing.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void release() {
        if (videoView == null) {
            return;
        }
        // Releases playback but keeps the instance, so a later play() can load a new URL into it.
        videoView.release();
    }

    /**
     * 加载封面， 隐藏封面
     */
    private long time = System.currentTimeMillis();
    /**
     * The cover of the item that currently holds the player; it stays null until the first play.
     */
    private ImageView iv_cover;
    private VideoView.OnStateChangeListener onStateChangeListener = new VideoView.OnStateChangeListener() {

        @Override
        public void onPlayerStateChanged(int playerState) {

        }

        /**
         * 监听VideoView各种状态
         */
        @Override
        public void onPlayStateChanged(int playState) {
            // Forwarded for every state before the switch runs.
            VideoAPP.getPlayStatusCallback().onPlayStateChanged(playState);
            switch (playState) {
                case VideoView.STATE_ERROR:
                case VideoView.STATE_PREPARING:
                case VideoView.STATE_PREPARED:
                case VideoView.STATE_PAUSED:
                case VideoView.STATE_PLAYBACK_COMPLETED:
                case VideoView.STATE_BUFFERING:
                case VideoView.STATE_BUFFERED:
                    break;
                case VideoView.STATE_IDLE:
                    // Idle restarts the timer and shows the cover. Playing hides the cover and logs
                    // the time elapsed since then.
                    time = System.currentTimeMillis();
                    if (iv_cover != null) {
                        iv_cover.setVisibility(View.VISIBLE);
                    }
                    break;
                case VideoView.STATE_PLAYING:
                    if (iv_cover != null) {
                        iv_cover.setVisibility(View.GONE);
                    }
                    LogUtil.d("耗时:" + (System.currentTimeMillis() - time) + "毫秒");
                    break;
                default:
                    LogUtil.d("DEFAULT");
                    break;
            }
        }
    };

    /**
     * An empty or null list changes nothing. With isFirst, the data is replaced, lastPosition is
     * reset and every item is rebound. Otherwise items are appended: with 10 items and 5 new ones,
     * the adapter is told that positions 10 to 14 were inserted.
     */
    public void refresh(List<Video> list, boolean isFirst, boolean load) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (isFirst) {
            mDataList.clear();
            mDataList.addAll(list);
            lastPosition = -1;
            notifyDataSetChanged();
        } else {
            int startIndex = mDataList.size();
            mDataList.addAll(list);
            // When load is false, the items are still appended, but the adapter is not notified.
            if (load)
                notifyItemRangeInserted(startIndex, list.size());
        }
    }

    public void removeItem(int position) {
        mDataList.remove(position);
        if (position <= lastPosition) {
            // Removing at or before the playing index shifts or removes that item. For example,
            // with lastPosition 3, removing index 1 moves a different video to index 3, so the
            // next play(3) loads it rather than replaying.
            lastPosition = -1;
        }
        notifyItemRemoved(position);
    }
}
