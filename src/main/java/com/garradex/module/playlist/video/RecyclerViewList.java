/*
 * Shows a full-screen list of videos paged vertically, one item at a time, by a PagerSnapHelper,
 * inside a pull-to-refresh layout. The adapter is only created on the first global layout, which
 * takes any InitData set before it. Refresh and load-more gestures go to the ClickCallback, and
 * their results come back through refresh. Playback follows scrolling: dragging or settling
 * pauses, and going idle plays targetPos, which the snap helper updates each time it finds the
 * snap view. play, pause, stop, updateUserInfo and deleteByVideoId use videoAdapter without a null
 * check, so they need that first layout to have happened.
 */
package com.garradex.module.playlist.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.garradex.module.playlist.R;
import com.garradex.module.playlist.adapter.VideoAdapter;
import com.garradex.module.playlist.adapter.image.MyPreloadModelProvider;
import com.garradex.module.playlist.bean.InitData;
import com.garradex.module.playlist.bean.Video;
import com.garradex.module.playlist.util.ImageUtil;
import com.garradex.module.playlist.util.LogUtil;
import com.garradex.module.playlist.video.callback.ClickCallback;
import com.garradex.module.playlist.widget.refreshlayout.DYRefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

public class RecyclerViewList extends RelativeLayout {

    //todo 刷新和加载的回调
    private ClickCallback clickCallback;

    //todo List的布局管理器
    private LinearLayoutManager linearLayoutManager;

    //todo RecyclerView
    private RecyclerView recyclerView;

    //todo 列表适配器
    private VideoAdapter videoAdapter;

    /**
     * Position of the page the snap helper last found. An idle scroll, play(boolean) and the
     * delayed replay after a deletion all play this position.
     */
    private int targetPos = 0;

    //todo 传入的数据
    private InitData initData = null;

    private DYRefreshHeader refresh_header;
    private RefreshLayout refreshLayout;

    public InitData getInitData() {
        return initData;
    }

    public RecyclerViewList(Context context) {
        super(context);
        init();
    }

    public RecyclerViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RecyclerViewList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 初始化布局、列表和刷新控件
     */
    private void init() {

        //todo 设置该布局的背景为 黑色
        setBackgroundColor(Color.BLACK);

        //todo 加载布局
        try {
            // Inflates into this layout; an error is only logged.
            View.inflate(getContext(), R.layout.rv_video_layout, this);
        }catch (Exception e){
            LogUtil.e(e.getMessage());
        }

        //todo recycler_view
        recyclerView = findViewById(R.id.rv_video);
        recyclerView.setNestedScrollingEnabled(false);
        // Keeps up to three item views that have scrolled off, so they come back without being
        // bound again.
        recyclerView.setItemViewCacheSize(3);

        //todo 刷新
        refreshLayout = findViewById(R.id.refreshLayout);
        refresh_header = findViewById(R.id.refresh_header);
        refresh_header.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);
        refresh_header.setColorSchemeColors(0xffd83d43);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        // Without a callback the gesture is only logged. finishRefresh and finishLoadMore are only
        // called from refresh, so the header stays busy until results come back through it.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            LogUtil.d("开始刷新");
            if(getClickCallback()!=null){
                getClickCallback().refreshData();
            }
        });
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            LogUtil.d("开始加载");
            if(getClickCallback()!=null){
                // Once set here it stays true, since nothing in this class clears it, and every
                // later adapter refresh receives true.
                isAutoRefresh = true;
                getClickCallback().loadData();
            }
        });
        //todo 初始化 ui（UI布局）以及RecyclerView的一些回调监听
        initUI();
    }

    public void initUI() {

        //todo 纵向的布局管理器
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        //todo 设置viewpager样式
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                LogUtil.d("---findTargetSnapPosition---");
                return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            }
            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                LogUtil.d("---findSnapView---");
                View snapView = super.findSnapView(layoutManager);
                // targetPos is stored before play, so the idle branch of the scroll listener
                // replays this same page.
                targetPos = layoutManager.getPosition(snapView);
                play(targetPos);
                return snapView;
            }

        };
        pagerSnapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(linearLayoutManager);


        //TODO 布局完成后设置适配器
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the adapter is created only
                // once. Releases before JELLY_BEAN only have the older method name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                //todo 设置适配器
                videoAdapter = new VideoAdapter(getContext());
                // Settings and data given before this first layout are handed on here.
                if (initData != null) {
                    // Settings go in before the data, so the adapter has them when the first items
                    // are bound.
                    videoAdapter.setInitData(initData);
                    videoAdapter.refresh(initData.getData(), true, isAutoRefresh);
                }
                // The adapter is attached only after it holds the data. play(0) is then delayed
                // because findViewByPosition returns null until the item has been laid out.
                recyclerView.setAdapter(videoAdapter);
                //延迟播放第一个视频
                recyclerView.postDelayed(() -> play(0), 500);
            }
        });

        //todo 状态监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.d("state:" + newState);
                // Any movement pauses, and reaching idle plays the page at targetPos.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    pause();
                } else {
                    //视频播放
                    play(targetPos);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void play(int position) {
        // Passes the item view at that position from the layout manager, which is null if that row
        // is not laid out.
        videoAdapter.play(position, linearLayoutManager.findViewByPosition(position));
    }

    public void pause() {
        videoAdapter.pause();
    }

    public ClickCallback getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    //是否是自动刷新的
    private boolean isAutoRefresh = false;

    /*********************************************对外给出的用户接口*****************************************************/
    public void refresh(List<Video> data, boolean isFresh) {
        // Before the first layout there is no adapter, and the data is dropped here; setInitData
        // relies on the layout handler to deliver it instead.
        if (videoAdapter == null) {
            LogUtil.d("适配器为空");
            return;
        }
        LogUtil.d("返回数据大小:" + data.size()+","+isFresh);
        videoAdapter.refresh(data, isFresh,isAutoRefresh);
        // A fresh result ends the pull-to-refresh and, when initData asks for auto-play, posts
        // play(0) instead of running it at once. Other results end load-more.
        if(isFresh){
            LogUtil.d("刷新完成");
            if(initData!=null && initData.isAutoPlay()){
                recyclerView.post(() -> play(0));
            }
            refreshLayout.finishRefresh();
        }else{
            LogUtil.d("加载完成");
            refreshLayout.finishLoadMore();
        }

    }

    //todo 设置全部初始化数据（第一次用到的）
    public void setInitData(InitData initData) {
        this.initData = initData;
        // Warms the cache for each item's cover, or for its video URL when the cover is empty.
        for (Video item : initData.getData()) {
            ImageUtil.preload(TextUtils.isEmpty(item.getCover()) ? item.getVideo() : item.getCover());
        }
        // Null until the first layout, when the layout handler passes initData on itself.
        if(videoAdapter!=null) {
            videoAdapter.setInitData(initData);
        }
        // Goes through refresh as a fresh load. If the first layout has not happened yet, the
        // adapter made then takes the data.
        refresh(initData.getData(), true);
    }

    public void updateUserInfo(Video video) {
        // Posted to the view's queue. Items match on video_id compared with ==. Only the first
        // match has its fields copied into the existing object and its row redrawn, and with no
        // match nothing happens.
        recyclerView.post(() -> {
            List<Video> videoList = videoAdapter.getDataList();
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getVideo_id() == video.getVideo_id()) {
                    videoList.get(i).copy(video);
                    videoAdapter.notifyItemChanged(i);
                    break;
                }
            }
        });

    }

    //根据视频id删除列表数据
    public void deleteByVideoId(int videoId) {
        // Removes only the first match, then replays targetPos after 500 ms without changing it.
        // If item 3 is deleted while targetPos is 3, the item that was at 4 plays.
        LogUtil.e("视频id:" + videoId);
        List<Video> videoList = videoAdapter.getDataList();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getVideo_id() == videoId) {
                videoAdapter.removeItem(i);
                break;
            }
        }
        postDelayed(() -> play(targetPos), 500);
    }

    //todo 视频播放控制
    public void play(boolean on) {
        // Resumes the page last snapped to, at targetPos.
        play(targetPos);
    }

    public void stop() {
        videoAdapter.pause();
        isStopFlag = true;
    }

    private boolean isStopFlag = false;

    //设置图片预加载
    public void setImageLoad(List<Video> videos){
        // Each call adds another scroll listener. Each one asks modelProvider for requests for up
        // to 10 items ahead of those shown, and takes their sizes from ViewPreloadSizeProvider.
        ViewPreloadSizeProvider sizeProvider=new ViewPreloadSizeProvider();
        MyPreloadModelProvider modelProvider=new MyPreloadModelProvider(getContext(),videos);
        RecyclerViewPreloader preloader=new RecyclerViewPreloader<>(Glide.with(this),modelProvider,sizeProvider,10);
        recyclerView.addOnScrollListener(preloader);
    }
}
