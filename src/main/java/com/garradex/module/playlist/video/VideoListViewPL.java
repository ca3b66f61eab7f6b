/*
 * Shows a swipeable list of videos with pull-to-refresh and load-more, and plays one video at a
 * time by moving a single PLVideoView into the container of the selected page. setInitData fills
 * the adapter and, after a delay, asks startPlay to play page 0. Later page selections, deletions
 * and the public play method also go through startPlay. startPlay keeps mCurPos, playPosition and
 * the shared VideoAPP.curUUID up to date, and play and the completion handler read them. Player
 * events pass through onStateChangeListener to a global status callback and to the controller, and
 * when a video ends without looping the pager moves to the next page.
 */
package com.garradex.module.playlist.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garradex.module.playlist.R;
import com.garradex.module.playlist.VideoAPP;
import com.garradex.module.playlist.adapter.TiktokAdapter;
import com.garradex.module.playlist.adapter.base.BaseViewHolder;
import com.garradex.module.playlist.bean.InitData;
import com.garradex.module.playlist.bean.Video;
import com.garradex.module.playlist.util.ImageUtil;
import com.garradex.module.playlist.util.LogUtil;
import com.garradex.module.playlist.util.Utils;
import com.garradex.module.playlist.video.callback.ClickCallback;
import com.garradex.module.playlist.video.controller.TikTokController;
import com.garradex.module.playlist.widget.TikTokView;
import com.garradex.module.playlist.widget.refreshlayout.DYRefreshHeader;
import com.pili.pldroid.player.widget.PLVideoView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;
import java.util.UUID;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * 视频界面
 */
public class VideoListViewPL extends RelativeLayout {
    private DYRefreshHeader refresh_header;
    private RefreshLayout refreshLayout;
    private ClickCallback clickCallback;
    /**
     * One player shared by every page, looked up in setVideoView; it stays null until the first
     * startPlay gets past its first-play gate.
     */
    private PLVideoView mVideoView = null;
    private TiktokAdapter mTiktokAdapter;
    private ViewPager2 mViewPager;
    private RecyclerView mViewPagerImpl;
    /**
     * Created together with mVideoView, and its null value is what tells setVideoView that the
     * player has not been wired yet.
     */
    private TikTokController mController;
    private MediaController mMediaController;
    /**
     * Adapter position of the page that holds the player; it changes only when startPlay attaches
     * the player, so it stays 0 until then.
     */
    private int mCurPos;
    private String playUrl = "";
    /**
     * Position startPlay last attached to; play() replays it when another instance was the last to
     * play.
     */
    private int playPosition = 0;
    /**
     * Set true by a user-triggered load-more and false by the automatic load near the end; refresh
     * hands the latest value to the adapter.
     */
    private boolean isAutoRefresh = false; //是否是手动刷新
    private boolean isStopFlag = false; //是否是停止播放
    /**
     * Stays true until startPlay is called with isAutoPlay true, so turning off autoplay only
     * holds back the first play.
     */
    private boolean isFirstPlay = true; //是否是第一次播放，用于处理是否具备自动播放的标志
    /**
     * Random per instance; startPlay writes it into VideoAPP.curUUID, and play() compares the two
     * to tell whether this view played last.
     */
    private String uuid = ""; //views的uuid，唯一标识一个view
    //传入的参数
    private InitData initData = null;
    private TikTokView tikTokView = null; //当前播放的界面

    public ClickCallback getClickCallback() {
        return clickCallback;
    }

    /**
     * Forwards to the adapter for its pages; startPlay also hands the callback to the playing
     * page's TikTokView each time it plays.
     */
    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
        //为全局的控件设置clickCallback
        if (mTiktokAdapter != null) {
            mTiktokAdapter.setClickCallback(clickCallback);
        }
    }

    public InitData getInitData() {
        return initData;
    }

    /**
     * Requires non-null data with a non-null list. Each item preloads its cover image, or its
     * video URL when the cover is empty. A slide direction of 1 gives vertical paging, and any
     * other value, such as 0 or 2, gives horizontal.
     */
    public void setInitData(final InitData initData) {
        this.initData = initData;

        //加预载，每条数据缓存一下
        for (Video video : initData.getData()) {
            ImageUtil.preload(TextUtils.isEmpty(video.getCover()) ? video.getVideo() : video.getCover());
        }

        //为全局的控件设置数据源
        if (mTiktokAdapter != null) {
            mTiktokAdapter.setInitData(initData);
        }
        //设置滚动的方向，0：水平滚动，1：垂直（上下）
        if (mViewPager != null) {
            mViewPager.setOrientation(initData.getSlideDirection() == 1 ? ViewPager2.ORIENTATION_VERTICAL : ViewPager2.ORIENTATION_HORIZONTAL);
        }
        refresh(initData.getData(), true);

        // startPlay only searches pages already attached to the pager's RecyclerView, so the first
        // play is posted with a delay instead of run at once.
        mViewPager.postDelayed(() -> {
            //启动第一个页面自动播放
            startPlay(0, initData == null ? false : initData.isAutoPlay());

        }, 500);
    }

    public VideoListViewPL(Context context) {
        super(context);
        init();
    }

    public VideoListViewPL(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoListViewPL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The order matters: view_plvideo holds the pl_video player, and activity_view_pager2 must be
     * inflated before findViewById can reach the refresh views and the view_pager2 used by
     * initViewPager.
     */
    private void init() {
        uuid = UUID.randomUUID().toString();
        LayoutInflater.from(getContext()).inflate(R.layout.view_plvideo, this);
        setBackgroundColor(Color.BLACK);
        //初始化ViewPager2，用于上下切换视频
        try {
            inflate(getContext(), R.layout.activity_view_pager2, this);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        //下拉刷新和加载更多
        refreshLayout = findViewById(R.id.refreshLayout);

        //自定义加载的样式
        refresh_header = findViewById(R.id.refresh_header);
        // Transparent spinner background with a red progress colour.
        refresh_header.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);
        refresh_header.setColorSchemeColors(0xffd83d43);

        //是否在加载完成时滚动列表显示新的内容
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        //开始刷新
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            LogUtil.d("开始刷新");
            if (getClickCallback() != null) {
                getClickCallback().refreshData();
            }
        });
        //开始加载
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            LogUtil.d("开始加载");
            if (getClickCallback() != null) {
                isAutoRefresh = true;
                getClickCallback().loadData();
            }
        });

        initViewPager();
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.view_pager2);

        // Keeps up to four pages on each side attached, which gives startPlay more neighbouring
        // holders to find.
        mViewPager.setOffscreenPageLimit(4);

        // During construction clickCallback and initData are still null, so these checks fail
        // then, and the setters forward both values later.
        mTiktokAdapter = new TiktokAdapter(getContext(), "VideoList");

        //设置监听回调
        if (clickCallback != null) {
            mTiktokAdapter.setClickCallback(clickCallback);
        }
        //设置传入的数据
        if (initData != null) {
            mTiktokAdapter.setInitData(initData);
        }

        mViewPager.setAdapter(mTiktokAdapter);

        //去掉滑动的阴影
        mViewPager.setOverScrollMode(OVER_SCROLL_NEVER);

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Item current when the last drag started; onPageScrolled flags a reverse scroll when
            // the scrolled position is before it.
            private int mCurItem;
            private boolean mIsReverseScroll;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (position == mCurItem) {
                    return;
                }
                mIsReverseScroll = position < mCurItem;
            }

            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);
                if (clickCallback != null) {
                    // chooseVideo is reported for every selection, including the current page,
                    // because it runs before the early return.
                    clickCallback.chooseVideo(mTiktokAdapter.getItemDataByPosition(position));
                }

                // Reselecting the playing page does not restart it. Because mCurPos starts at 0,
                // selecting page 0 before anything has played also returns here, and setInitData's
                // delayed call covers that page.
                if (position == mCurPos) {
                    return;
                }
                mViewPager.postDelayed(() -> {
                    startPlay(position);
                }, 500);

                //剩余2条数据自动加载
                int lastPos = mTiktokAdapter.getDataList().size();
                int diff = lastPos - position;
                if (diff <= 2) {
                    LogUtil.d("开始自动加载数据");
                    if (refreshLayout.isLoading()) {
                        return;
                    }
                    if (getClickCallback() != null) {
                        isAutoRefresh = false;
                        getClickCallback().loadData();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                //在拖动的时候记录一下当前的position
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    mCurItem = mViewPager.getCurrentItem();
                }
            }
        });

        // ViewPager2's first child is its internal RecyclerView, whose attached children startPlay
        // scans.
        mViewPagerImpl = (RecyclerView) mViewPager.getChildAt(0);
    }

    /*
     * 返回的数据
     * */
    public void refresh(List<Video> datas, boolean isRefresh) {
        // datas must be non-null. After the adapter update, only the animation that matches
        // isRefresh is finished: refresh for true, load-more for false.
        LogUtil.d("返回数据大小:" + datas.size() + "," + isRefresh);
        mTiktokAdapter.refreshAdapter(datas, isRefresh, isAutoRefresh);
        if (isRefresh) {
            LogUtil.d("刷新完成");
            refreshLayout.finishRefresh();
        } else {
            LogUtil.d("加载完成");
            refreshLayout.finishLoadMore();
        }
    }

    /*
     * 根据视频id删除视频
     * */
    public void deleteByVideoId(int videoId) {
        LogUtil.e("视频id:" + videoId);
        List<Video> listDatas = mTiktokAdapter.getDataList();
        for (int i = 0; i < listDatas.size(); i++) {
            Video video = listDatas.get(i);
            if (video.getVideo_id() == videoId) {
                mTiktokAdapter.removeItem(i);
                break;
            }
        }
        postDelayed(() -> {
            startPlay(mCurPos);
        }, 500);

    }

    /**
     * 开始播放，外部手动调用
     */
    public void play(boolean isBack) {
        // A match means this view played last, so mVideoView is already set. isBack true reloads
        // the current page from the start, and false resumes the paused player. Otherwise the
        // player is attached again at playPosition.
        if (VideoAPP.curUUID.equals(this.uuid)) {
            LogUtil.d("重头开始播放:" + isBack);
            if (isBack) {
                //重头开始播放
                startPlay(mCurPos);
            } else {
                //恢复开始播放
                mVideoView.start();
                isStopFlag = false;
            }
        } else {
            startPlay(playPosition);
        }
    }

    /**
     * 暂停播放，外部手动调用
     */
    public void pause() {
        // mVideoView is assigned only in setVideoView, so before the first startPlay there is
        // nothing to pause or stop.
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }


    /**
     * Pauses rather than releasing the player, so play(false) can resume it, and records the stop.
     */
    public void stop() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
        isStopFlag = true;
    }

    /**
     * 播放位置为position的视频
     */
    private void startPlay(int position) {
        // Always asks for autoplay, so swiping to a page plays it even when the first page was
        // held back.
        startPlay(position, true);

    }

    /**
     * 播放位置为position的视频
     */
    private void startPlay(int position, boolean isAutoPlay) {
        //第一次播放的时候检查是否自动播放
        if (isFirstPlay) {
            LogUtil.d("第一次播放");
            // With autoplay off, setInitData's startPlay(0, false) returns here and leaves
            // isFirstPlay true. A later swipe to page 1 calls startPlay(1, true), which plays and
            // clears the flag.
            if (!isAutoPlay) {
                LogUtil.d("不自动播放");
                //不自动播放，那么只需要把数据直接填充
                return;
            }
            LogUtil.d("自动播放");
            isFirstPlay = false;
        } else {
            LogUtil.d("第N次播放");
        }


        // Runs before every play, so a change to the loop setting in initData applies from the
        // next play.
        setVideoView();
        LogUtil.d("播放:" + position);
        //找到当前位置的条目并启动播放
        int count = mViewPagerImpl.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mViewPagerImpl.getChildAt(i);
            // Depends on each item view's tag holding its BaseViewHolder.
            BaseViewHolder playerHolder = (BaseViewHolder) itemView.getTag();
            if (playerHolder.getAdapterPosition() != position) {
                continue;
            }

            //添加到当前的ItemView中去，并更新界面数据
            playPosition = position;
            // A View can have only one parent, so the player is detached from the previous page
            // first.
            Utils.removeViewFromParent(mVideoView);
            Video playerBean = mTiktokAdapter.getItemDataByPosition(position);
            playUrl = playerBean.getVideo();
            LogUtil.d("startPlay: " + "position: " + position + "  url: " + playUrl);
            mVideoView.setVideoPath(playUrl);
            tikTokView = playerHolder.itemView.findViewById(R.id.tiktok_View);
            //用于调用评论等控件
            tikTokView.setClickCallback(clickCallback);
            // initData must already be set, because it is dereferenced here.
            tikTokView.setPlayPic(initData.getPlayPic());
            tikTokView.setVideo(playerBean);
            //重新设置controller
            mController.removeAllControlComponent();
            mController.addControlComponent(tikTokView, true);
            FrameLayout container = playerHolder.itemView.findViewById(R.id.container);

            // Index 0 puts the video beneath the container's other children.
            container.addView(mVideoView, 0);
            VideoAPP.curUUID = this.uuid;
            mVideoView.start();
            mCurPos = position;
            break;
        }
    }

    /**
     * 更新信息
     */
    public void updateUserInfo(Video videoBean) {
        //推迟到下一次消息循环执行，否则拿不到holder
        mViewPager.post(() -> {
            // tikTokView is the page last set by startPlay, and null until a page has played.
            if (tikTokView != null) {
                tikTokView.setClickLiking(false);
            }
            // findPosition also copies the new fields into the stored item, so the rebind shows
            // them. VideoAPP.getEventType() is passed as the payload.
            mTiktokAdapter.notifyItemChanged(this.findPosition(videoBean), VideoAPP.getEventType());
        });
    }

    /**
     * Matches on video id, updates only the first match, and returns the list size when no item
     * matches.
     */
    private int findPosition(Video videoBean) {
        List<Video> listDatas = mTiktokAdapter.getDataList();
        int index = listDatas.size();
        for (int i = 0; i < listDatas.size(); i++) {
            Video video = listDatas.get(i);
            if (video.getVideo_id() == videoBean.getVideo_id()) {
                index = i;
                //更新video的数据
                video.copy(videoBean);
                break;
            }
        }
        return index;
    }

    public PLVideoView getVideoView() {
        return mVideoView;
    }

    /**
     * 你可以在这里自由配置mVideoView
     */
    private void setVideoView() {
        // The single PLVideoView from view_plvideo is looked up once, with the controller, as
        // VideoListView does, and kept: it moves between page containers, and a page that leaves
        // the pager takes it out of this view's tree. The player's own events reach
        // onStateChangeListener.
        if (mController == null) {
            mVideoView = findViewById(R.id.pl_video);
            mController = new TikTokController(getContext().getApplicationContext());
            mVideoView.setOnPreparedListener(mp -> onStateChangeListener.onPlayStateChanged(VideoView.STATE_PREPARED));
            mVideoView.setOnInfoListener((mp, what, extra) -> {
                // Playing is reported when the first frame renders, not when start() is called.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    onStateChangeListener.onPlayStateChanged(VideoView.STATE_PLAYING);
                }
                return false;
            });
            mVideoView.setOnCompletionListener(mp -> onStateChangeListener.onPlayStateChanged(VideoView.STATE_PLAYBACK_COMPLETED));
            mVideoView.setOnErrorListener((mp, what, extra) -> {
                onStateChangeListener.onPlayStateChanged(VideoView.STATE_ERROR);
                return true;
            });
        }
        if (this.initData != null) {
            //开启循环播放
            mVideoView.setLooping(this.initData.isLoopPlay());
        }
    }

    /**
     * Every player event goes to the global status callback and the controller. When playback
     * completes without looping, setting mCurPos + 1 triggers onPageSelected, which schedules
     * startPlay for the next page.
     */
    private VideoView.OnStateChangeListener onStateChangeListener = new VideoView.OnStateChangeListener() {
        @Override
        public void onPlayStateChanged(int playState) {
            //播放状态发生变化的回调！
            VideoAPP.getPlayStatusCallback().onPlayStateChanged(playState);
            // The page's TikTokView follows the state through the controller.
            mController.setPlayState(playState);
            //播放完成且不循环时切到下一条
            if (playState == VideoView.STATE_PLAYBACK_COMPLETED && !initData.isLoopPlay()) {
                mViewPager.setCurrentItem(mCurPos + 1);
            }
        }

        @Override
        public void onPlayerStateChanged(int playerState) {
            //播放器状态发生变化的回调！
        }
    };
}
