/*
 * Shows a pageable list of videos with pull-to-refresh and load-more, and plays one video at a
 * time in a single VideoView that is moved into whichever page is current. Data arrives through
 * setInitData or refresh, which feed both the TiktokAdapter and the list that Glide preloads
 * images from. Selecting a page schedules startPlay after 500 ms and asks the ClickCallback for
 * more data when two or fewer pages remain. startPlay finds the attached view for a position,
 * moves the player into it, and records this instance's uuid in VideoAPP.curUUID so that play can
 * tell whether another instance played last. The player and its controller are created lazily on
 * the first play, so pause and stop do nothing before then.
 */
package com.garradex.module.playlist.video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.garradex.module.playlist.R;
import com.garradex.module.playlist.VideoAPP;
import com.garradex.module.playlist.adapter.TiktokAdapter;
import com.garradex.module.playlist.adapter.base.BaseViewHolder;
import com.garradex.module.playlist.adapter.image.MyPreloadModelProvider;
import com.garradex.module.playlist.bean.InitData;
import com.garradex.module.playlist.bean.Video;
import com.garradex.module.playlist.util.ImageUtil;
import com.garradex.module.playlist.util.LogUtil;
import com.garradex.module.playlist.util.Utils;
import com.garradex.module.playlist.util.cache.PreloadManager;
import com.garradex.module.playlist.video.callback.ClickCallback;
import com.garradex.module.playlist.video.controller.TikTokController;
import com.garradex.module.playlist.video.render.TikTokRenderViewFactory;
import com.garradex.module.playlist.widget.TikTokView;
import com.garradex.module.playlist.widget.refreshlayout.DYRefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import xyz.doikki.videoplayer.player.VideoView;

public class VideoListView extends RelativeLayout {
    /**
     * Single player used for every page; it stays null until setVideoView runs on the first play,
     * and startPlay then moves it between page containers.
     */
    private VideoView mVideoView = null;
    private TikTokController mController;
    private TiktokAdapter mTiktokAdapter;
    private ViewPager2 mViewPager;
    /**
     * Adapter position of the page last started by startPlay. It starts at 0, so selecting page 0
     * at first returns early in onPageSelected, and the first page is started by the autoplay in
     * refresh instead.
     */
    private int mCurPos;
    /**
     * Created once by setImageLoad and attached as a scroll listener to the pager's internal
     * RecyclerView.
     */
    private RecyclerViewPreloader<Video> preloader = null;
    private String playUrl = "";
    /**
     * Position restarted when play is called while another instance owns VideoAPP.curUUID; it is
     * set together with mCurPos in startPlay.
     */
    private int playPosition = 0;
    private ClickCallback clickCallback;

    //下拉刷新
    private RefreshLayout refreshLayout;
    private DYRefreshHeader refresh_header;
    /**
     * Passed to refreshAdapter: true after a pull-up load-more, false after the automatic load
     * triggered near the end of the list.
     */
    private boolean isAutoRefresh = false;

    private boolean isStopFlag = false;
    /**
     * Cleared by the first startPlay(position, true); while it is still true, calls with isPost
     * false return without playing.
     */
    private boolean isFirstPlay = true;
    /**
     * Random per instance; it is compared with VideoAPP.curUUID to tell whether this view owns the
     * last playback.
     */
    private String uuid = "";
    /**
     * Items handed to the Glide preload model provider. refresh clears the list on a first load
     * and appends otherwise, always keeping the same list object.
     */
    private List<Video> imageList = null;
    private InitData initData = null;
    /**
     * Overlay of the page last played; updateUserInfo resets its liking state.
     */
    private TikTokView tikTokView = null;



    public ClickCallback getClickCallback() {
        return clickCallback;
    }

    /**
     * Forwards the callback to the adapter when the adapter exists, so a callback set after
     * construction still reaches the page views.
     */
    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
        if (mTiktokAdapter != null) {
            mTiktokAdapter.setClickCallback(clickCallback);
        }
    }

    public InitData getInitData() {
        return initData;
    }

    /**
     * Preloads each item's cover, falling back to the video URL when the cover is empty. It then
     * sets the slide direction (1 is vertical, any other value horizontal) and loads the items as
     * a first load, which may autoplay position 0.
     */
    public void setInitData(InitData initData) {
        this.initData = initData;

        for (Video video : initData.getData()){
            ImageUtil.preload(TextUtils.isEmpty(video.getCover()) ? video.getVideo() : video.getCover());
        }

        if (mTiktokAdapter != null) {
            mTiktokAdapter.setInitData(initData);
        }

        if (mViewPager != null) {
            if (initData.getSlideDirection() == 1) {
                mViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
            } else {
                mViewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            }
        }


        refresh(initData.getData(), true);
    }

    public VideoListView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end in init, which inflates the layout and wires the refresh listeners and
     * the pager before any data arrives.
     */
    public VideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        uuid = UUID.randomUUID().toString();
        setBackgroundColor(Color.BLACK);

        try {
            inflate(getContext(), R.layout.activity_view_pager2, this);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        refreshLayout = findViewById(R.id.refreshLayout);
        refresh_header = findViewById(R.id.refresh_header);
        refresh_header.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);
        refresh_header.setColorSchemeColors(0xffd83d43);

        // Keeps the content from scrolling by itself when a load-more finishes.
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            LogUtil.d("开始刷新");
            if (getClickCallback() != null) {
                getClickCallback().refreshData();
            }
        });


        // A manual pull-up load sets isAutoRefresh to true before asking the callback for data, so
        // the following refresh(…, false) tells the adapter the data came from load-more.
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
        // Keeps up to two pages on each side of the current one built, so startPlay can find a
        // neighbour's view among the attached children.
        mViewPager.setOffscreenPageLimit(2);

        mTiktokAdapter = new TiktokAdapter(getContext(), "VideoList");
        if (clickCallback != null) {
            mTiktokAdapter.setClickCallback(clickCallback);
        }


        if (initData != null) {
            mTiktokAdapter.setInitData(initData);
        }

        mViewPager.setAdapter(mTiktokAdapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Set when a scroll moves toward a position lower than mCurItem, the page that was
            // current when the drag began.
            private boolean mIsReverseScroll;
            private int mCurItem;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (position == mCurItem) {
                    return;
                }
                mIsReverseScroll = position < mCurItem;


            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (clickCallback != null) {
                    // The callback hears of every selection, even a selection of the page already
                    // playing.
                    clickCallback.chooseVideo(mTiktokAdapter.getItemDataByPosition(position));

                }


                // Selecting the page that was last started does not restart it.
                if (position == mCurPos) return;

                // Playback is delayed by 500 ms. startPlay then searches the attached page views,
                // and if none has this adapter position, nothing is played.
                mViewPager.postDelayed(() -> {
                    startPlay(position);

                }, 500);
                // Example: with 10 items, selecting position 8 leaves 10 - 8 = 2, so more data is
                // requested; a pull-up load already in progress suppresses the request.
                if (mTiktokAdapter.getDataList().size() - position <= 2) {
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
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    // Remembers the page at the start of a drag for the reverse-scroll check.
                    mCurItem = mViewPager.getCurrentItem();
                }
            }
        });


        // 获得 ViewPager2 的内部成员 mRecyclerView 便于我们想要的操作
        mViewPagerImpl = (RecyclerView) mViewPager.getChildAt(0);

    }

    /**
     * ViewPager2's first child is its internal RecyclerView; startPlay scans its attached children
     * and setImageLoad listens to its scrolling.
     */
    private RecyclerView mViewPagerImpl;

    //完成刷新
    public void refresh(List<Video> datas, boolean isFirst) {
        // Appends datas to the preload list (clearing the list first when isFirst is true) and
        // hands them to the adapter. It then ends the matching refresh or load-more animation, and
        // on a first load with autoplay enabled it starts position 0 after 500 ms.
        LogUtil.d("返回数据大小:" + datas.size() + "," + isFirst);
        LogUtil.d("initData:" + initData);
        if (initData != null) {
            LogUtil.d("initData:" + initData.isAutoPlay());
        }
        try {
            if (imageList == null) {
                imageList = new ArrayList<>();
            }
            if (isFirst) {
                imageList.clear();
            }
            imageList.addAll(datas);
            // Builds the preloader on the first call; later calls reuse it.
            setImageLoad();

        } catch (Exception e) {
            LogUtil.d("initData:2");
            LogUtil.d(e.getMessage());
            LogUtil.d("initData:3");

        }


        mTiktokAdapter.refreshAdapter(datas, isFirst, isAutoRefresh);
        if (isFirst) {
            LogUtil.d("刷新完成");


            if (initData != null && initData.isAutoPlay()) {
                mViewPager.postDelayed(() -> {
                    startPlay(0);
                }, 500);
            }
            refreshLayout.finishRefresh();

        } else {
            LogUtil.d("加载完成");
            refreshLayout.finishLoadMore();
        }
    }


    /**
     * Removes only the first item whose video id matches, then restarts whatever now sits at
     * mCurPos after 500 ms. If the removed item was the current one, that is the item that
     * followed it.
     */
    public void deleteByVideoId(int id) {

        LogUtil.e("视频id:" + id);
        List<Video> videoList = mTiktokAdapter.getDataList();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getVideo_id() == id) {
                mTiktokAdapter.removeItem(i);
                break;
            }
        }

        postDelayed(() -> {
            startPlay(mCurPos);

        }, 500);

    }

    public void play(boolean replayFlag) {
        // When VideoAPP.curUUID names another instance, replayFlag is ignored and playPosition is
        // started afresh, which makes this instance current again.
        if (!VideoAPP.curUUID.equals(uuid)) {
            startPlay(playPosition);
            return;
        }
        LogUtil.d("重头开始播放:" + replayFlag);
        // true restarts the current page from the beginning through startPlay; false resumes the
        // existing player where it stopped.
        if (replayFlag) {
            startPlay(mCurPos);
        } else {
            mVideoView.start();
            isStopFlag = false;
        }
    }

    public void pause() {
        // The player is made on the first play, so there is nothing to pause or stop before it.
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    public void stop() {
        if (mVideoView != null) {
            // Releases the player but keeps the object, so a later startPlay reuses it with a new
            // URL.
            mVideoView.release();
        }
    }


    /**
     * Any exception during the lookup and move of the player is logged here rather than thrown
     * from the posted runnable.
     */
    private void startPlay(int position) {
        try {
            startPlay(position, true);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }

    }


    /**
     * 开始播放
     */
    private void startPlay(int position, boolean isPost) {

        if (isFirstPlay) {
            if (!isPost) return;
            isFirstPlay = false;
        }


        // Makes sure the player and controller exist, and applies the loop setting and the state
        // listener again before each start.
        setVideoView();
        int count = mViewPagerImpl.getChildCount();
        LogUtil.d("播放:" + position + "," + count);
        // Only page views currently attached to the RecyclerView are searched; each one is
        // expected to carry its BaseViewHolder as its tag.
        for (int i = 0; i < count; i++) {
            View itemView = mViewPagerImpl.getChildAt(i);
            BaseViewHolder holder = (BaseViewHolder) itemView.getTag();

            if (holder.getAdapterPosition() == position) {
                playPosition = position;
                // The player is released and taken out of the previous page before it gets the new
                // URL and container.
                mVideoView.release();
                Utils.removeViewFromParent(mVideoView);
                Video video = mTiktokAdapter.getItemDataByPosition(position);
                playUrl = video.getVideo();
                // With caching on, PreloadManager maps the source URL to the URL the player should
                // open.
                if (VideoAPP.useCache) {
                    PreloadManager preloadManager = PreloadManager.getInstance(getContext());
                    playUrl = preloadManager.getPlayUrl(playUrl);
                }


                LogUtil.d("startPlay: ", playUrl);
                mVideoView.setUrl(playUrl);

                tikTokView = holder.itemView.findViewById(R.id.tiktok_View);
                tikTokView.setClickCallback(clickCallback);
                tikTokView.setPlayPic(initData.getPlayPic());

                tikTokView.setVideo(video);
                // The controller then shows only the new page's TikTokView, replacing the overlay
                // of the page played before.
                mController.removeAllControlComponent();
                mController.addControlComponent(tikTokView, true);


                FrameLayout frameLayout = holder.itemView.findViewById(R.id.container);
                // Index 0 places the video surface beneath the page's other children.
                frameLayout.addView(mVideoView, 0);
                VideoAPP.curUUID = uuid;
                mVideoView.start();
                mCurPos = position;
                break;
            }
        }
    }

    public void updateUserInfo(Video video) {


        // Posted to the UI queue: it resets the liking flag of the overlay last played and redraws
        // the matching page, with VideoAPP.getEventType() as the change payload.
        mViewPager.post(() -> {
            // Clears the like-click state of the page that was last played, if one has played.
            if (tikTokView != null) {
                tikTokView.setClickLiking(false);
            }
            mTiktokAdapter.notifyItemChanged(findPosition(video), VideoAPP.getEventType());
        });
    }

    /**
     * Copies the given video into the stored item that has the same video id and returns that
     * item's index. With no match it returns the list size, for example 5 for a five-item list.
     */
    private int findPosition(Video video) {
        List<Video> videoList = mTiktokAdapter.getDataList();

        // 未找到时返回列表大小
        int index = videoList.size();
        for (int i = 0; i < videoList.size(); i++) {
            Video c = videoList.get(i);
            if (c.getVideo_id() == video.getVideo_id()) {
                c.copy(video);
                index = i;
                break;
            }
        }
        return index;
    }

    private VideoView.OnStateChangeListener onStateChangeListener =
            new VideoView.OnStateChangeListener() {
                @Override
                public void onPlayStateChanged(int playState) {
                    // Every state change is forwarded to the app-wide play-status callback first.
                    VideoAPP.getPlayStatusCallback().onPlayStateChanged(playState);
                    //播放完成且不循环时切到下一个
                    if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                        // After completion with looping off, the pager moves one page forward; the
                        // resulting selection goes through onPageSelected, which schedules
                        // playback of that page.
                        if (!initData.isLoopPlay()) {
                            mViewPager.setCurrentItem(mCurPos + 1);

                        }

                    }


                }

                @Override
                public void onPlayerStateChanged(int playerState) {

                }
            };


    public VideoView getVideoView() {
        return mVideoView;
    }


    private void setVideoView() {
        // The player is created only once. Looping defaults to on and is replaced by initData's
        // loop setting whenever initData is set.
        if (mVideoView == null) {
            mVideoView = new VideoView(getContext());
            mVideoView.setLooping(true);
            mVideoView.setRenderViewFactory(TikTokRenderViewFactory.create());
            mController = new TikTokController(getContext().getApplicationContext());
            mVideoView.setVideoController(mController);
        }
        if (initData != null) {
            mVideoView.setLooping(initData.isLoopPlay());
        }

        // The same listener instance is set again on every call.
        mVideoView.setOnStateChangeListener(onStateChangeListener);
    }

    public void setImageLoad() {
        try {
            // Glide preloads up to 10 items ahead of the scroll position, using models built from
            // imageList and sizes from ViewPreloadSizeProvider.
            if (preloader == null) {
                ViewPreloadSizeProvider sizeProvider =
                        new ViewPreloadSizeProvider<Video>();
                MyPreloadModelProvider modelProvider =
                        new MyPreloadModelProvider(getContext(), imageList);
                preloader =
                        new RecyclerViewPreloader<Video>(Glide.with(
                                this), modelProvider,
                                sizeProvider,
                                10 /*maxPreload*/);
                mViewPagerImpl.addOnScrollListener(preloader);
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }

    }


}
