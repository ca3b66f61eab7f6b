/*
 * Serves as a full-screen overlay control component for a video player: it inflates the controller
 * layout, shows the cover, play button and loading bar as the player's state changes, and sends
 * sidebar taps to a ClickCallback along with the current video's id. Every touch on the overlay
 * goes to a GestureDetector. A confirmed single tap goes through performClick to the listener that
 * toggles playback through the attached ControlWrapper. A double tap spawns an animated heart at
 * the finger and may send one like request. attach and setVideo must be called before the user can
 * interact, since taps read both.
 */
package com.garradex.module.playlist.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garradex.module.playlist.R;
import com.garradex.module.playlist.bean.Video;
import com.garradex.module.playlist.util.ImageUtil;
import com.garradex.module.playlist.util.LogUtil;
import com.garradex.module.playlist.video.callback.ClickCallback;

import java.lang.ref.WeakReference;
import java.util.Random;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

public class TikTokView extends FrameLayout implements IControlComponent {

    private ImageView thumb;
    private ImageView mPlayBtn;


    private int mStartX, mStartY;
    private int mScaledTouchSlop;
    /**
     * Wall-clock millis recorded when the player enters STATE_IDLE; onPlayStateChanged is the only
     * writer.
     */
    private long time;

    /**
     * Heart drawable shared by every floating heart; its intrinsic size sets each heart's size and
     * its offset from the touch point.
     */
    private Drawable icon;
    /**
     * Reset to 0 by init, pauseClick and onPause; pauseClick performs a click only when the count
     * is exactly 1.
     */
    private int mClickCount;
    /**
     * LikeViewHandler bound to this view; onPause drops every message and callback pending on it.
     */
    private Handler mHandler;

    private ControlWrapper mControlWrapper;
    private TextView tv_name;
    private TextView tv_title;
    private ImageView iv_avatar;
    private ImageView iv_attention;
    private ImageView iv_like;
    private TextView tv_like;
    private ImageView iv_comment;
    private TextView tv_comment;
    private ImageView iv_more;
    private TextView tv_more;
    private RecyclerView rv_tags;
    private LoadingBottomView loadingBottomView;
    private TextView tv_location;
    private ImageView iv_ring;

    /**
     * Receives each sidebar action and the double-tap like; every call site checks for null, so
     * with no callback those taps do nothing.
     */
    private ClickCallback clickCallback = null;
    /**
     * Supplies the id passed with each callback and the operation value checked by clickLike; both
     * read it without a null check, so setVideo should precede any tap.
     */
    private Video video = null;
    private String playPic = "";

    public String getPlayPic ()
    {
        return playPic;
    }

    /**
     * Stores the image source and reloads it into the play button at once, replacing whatever the
     * constructor loaded.
     */
    public void setPlayPic(String playPic) {
        this.playPic = playPic;
        ImageUtil.loadStaticImage(getContext(), playPic, mPlayBtn);
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public ClickCallback getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Inflates the layout with attachToRoot true so the findViewById lookups below find its
     * children. The whole-view click listener does nothing until attach supplies a wrapper. init
     * must run last because it sets listeners on the looked-up views.
     */
    public TikTokView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tiktok_controller, this, true);
        thumb = findViewById(R.id.iv_thumb);
        mPlayBtn = findViewById(R.id.play_btn);
        tv_name = findViewById(R.id.tv_name);
        tv_title = findViewById(R.id.tv_title);
        iv_avatar = findViewById(R.id.iv_avatar);
        iv_attention = findViewById(R.id.iv_attention);
        iv_like = findViewById(R.id.iv_like);
        tv_like = findViewById(R.id.tv_like);
        iv_comment = findViewById(R.id.iv_comment);
        tv_comment = findViewById(R.id.tv_comment);
        iv_more = findViewById(R.id.iv_more);
        tv_more = findViewById(R.id.tv_more);
        rv_tags = findViewById(R.id.rv_tags);
        loadingBottomView = findViewById(R.id.lbv_loading);
        tv_location = findViewById(R.id.tv_location);
        iv_ring = findViewById(R.id.iv_ring);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlWrapper != null) {
                    mControlWrapper.togglePlay();
                }
            }
        });
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        ImageUtil.loadStaticImage(getContext(), playPic, mPlayBtn);
        init();
    }

    /**
     * Does the same steps as the one-argument constructor; this is the form Android uses when
     * inflating the view from XML.
     */
    public TikTokView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tiktok_controller, this, true);
        thumb = findViewById(R.id.iv_thumb);
        mPlayBtn = findViewById(R.id.play_btn);
        tv_name = findViewById(R.id.tv_name);
        tv_title = findViewById(R.id.tv_title);
        iv_avatar = findViewById(R.id.iv_avatar);
        iv_attention = findViewById(R.id.iv_attention);
        iv_like = findViewById(R.id.iv_like);
        tv_like = findViewById(R.id.tv_like);
        iv_comment = findViewById(R.id.iv_comment);
        tv_comment = findViewById(R.id.tv_comment);
        iv_more = findViewById(R.id.iv_more);
        tv_more = findViewById(R.id.tv_more);
        rv_tags = findViewById(R.id.rv_tags);
        loadingBottomView = findViewById(R.id.lbv_loading);
        tv_location = findViewById(R.id.tv_location);
        iv_ring = findViewById(R.id.iv_ring);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlWrapper != null) {
                    mControlWrapper.togglePlay();
                }
            }
        });
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        ImageUtil.loadStaticImage(getContext(), playPic, mPlayBtn);
        init();
    }

    /**
     * Does the same steps as the other constructors, with a default style attribute as well.
     */
    public TikTokView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tiktok_controller, this, true);
        thumb = findViewById(R.id.iv_thumb);
        mPlayBtn = findViewById(R.id.play_btn);
        tv_name = findViewById(R.id.tv_name);
        tv_title = findViewById(R.id.tv_title);
        iv_avatar = findViewById(R.id.iv_avatar);
        iv_attention = findViewById(R.id.iv_attention);
        iv_like = findViewById(R.id.iv_like);
        tv_like = findViewById(R.id.tv_like);
        iv_comment = findViewById(R.id.iv_comment);
        tv_comment = findViewById(R.id.tv_comment);
        iv_more = findViewById(R.id.iv_more);
        tv_more = findViewById(R.id.tv_more);
        rv_tags = findViewById(R.id.rv_tags);
        loadingBottomView = findViewById(R.id.lbv_loading);
        tv_location = findViewById(R.id.tv_location);
        iv_ring = findViewById(R.id.iv_ring);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlWrapper != null) {
                    mControlWrapper.togglePlay();
                }
            }
        });
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        ImageUtil.loadStaticImage(getContext(), playPic, mPlayBtn);
        init();
    }

    /**
     * Time of the last double tap; onSingleTapConfirmed ignores a tap confirmed within 500 ms of
     * it.
     */
    private long doubleClickTime = 0L;

    /**
     * Passes every event to the detector and returns true, so the view keeps getting the rest of
     * each gesture after ACTION_DOWN. super.onTouchEvent is not called, so clicks on this view
     * come only from performClick inside the detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private GestureDetector gestureDetector;
    /**
     * Set when a double-tap like is sent and checked before sending another, so repeated double
     * taps send at most one request until outside code clears it.
     */
    private boolean isClickLiking = false;

    /**
     * Lets outside code clear the flag so a later double tap can send another like.
     */
    public void setClickLiking(boolean clickLiking) {
        isClickLiking = clickLiking;
    }

    /**
     * The timestamp is updated even when nothing is sent. Example: with operation 0 and the flag
     * false, the first double tap sends like(id) and sets the flag, and a second double tap
     * returns early. With any other operation value, no request goes out.
     */
    private void clickLike() {
        doubleClickTime = System.currentTimeMillis();
        if (video.getOperation() == 0) {
            if (isClickLiking) {
                return;
            }
            if (clickCallback != null) {
                isClickLiking = true;
                clickCallback.like(video.getVideo_id());
            }
        }
    }

    private void init() {
        // The heart drawable is loaded once here and reused for every heart.
        icon = getResources().getDrawable(R.drawable.icon_sidebar_like);
        mClickCount = 0;
        mHandler = new LikeViewHandler(this);
        iv_like.setOnClickListener(clickListener);
        iv_comment.setOnClickListener(clickListener);
        iv_more.setOnClickListener(clickListener);
        tv_name.setOnClickListener(clickListener);
        iv_avatar.setOnClickListener(clickListener);
        iv_attention.setOnClickListener(clickListener);
        tv_location.setOnClickListener(clickListener);
        iv_ring.setOnClickListener(clickListener);
        // Lets the heart views draw outside their own bounds while they scale to 2x and rise.
        setClipChildren(false);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The heart is added before the like logic runs, so it appears even when clickLike
                // sends nothing.
                addHeartView(e.getX(), e.getY());

                LogUtil.d("双击");
                clickLike();

                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                LogUtil.d("单击");
                // 双击后 500ms 内的单击不触发
                if (System.currentTimeMillis() - doubleClickTime > 500) {
                    // performClick runs the constructor's OnClickListener, which toggles play or
                    // pause.
                    performClick();
                }
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    /**
     * Dispatches on the view id, and each branch passes the current video's id. The iv_like branch
     * calls like directly, without the operation check or the isClickLiking flag used by the
     * double-tap path.
     */
    private View.OnClickListener clickListener = view -> {
        if (view.getId() == R.id.iv_like) {
            if (clickCallback != null) {
                clickCallback.like(video.getVideo_id());
            }
        } else if (view.getId() == R.id.iv_comment) {
            if (clickCallback != null) {
                clickCallback.comment(video.getVideo_id());
            }
        } else if (view.getId() == R.id.iv_more) {
            if (clickCallback != null) {
                clickCallback.more(video.getVideo_id());
            }
        } else if (view.getId() == R.id.tv_name) {
            if (clickCallback != null) {
                clickCallback.nickname(video.getVideo_id());
            }
        } else if (view.getId() == R.id.iv_attention) {
            if (clickCallback != null) {
                clickCallback.attention(video.getVideo_id());
            }
        } else if (view.getId() == R.id.iv_avatar) {
            if (clickCallback != null) {
                clickCallback.avatar(video.getVideo_id());
            }
        } else if (view.getId() == R.id.tv_location) {
            if (clickCallback != null) {
                clickCallback.location(video.getVideo_id());
            }
        } else if (view.getId() == R.id.iv_ring) {
            if (clickCallback != null) {
                clickCallback.ring(video.getVideo_id());
            }
        }
    };

    /**
     * 消息 0 处理单击，消息 1 重置点击状态
     */
    private static class LikeViewHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep the view reachable on its own.
         */
        private WeakReference<TikTokView> mView = null;

        public LikeViewHandler(TikTokView view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    mView.get().pauseClick();
                    break;
                case 1:
                    mView.get().onPause();
                    break;
            }
        }
    }

    /**
     * 只点击一次时执行单击，并清零点击次数
     */
    private void pauseClick() {
        if (mClickCount == 1) {
            LogUtil.d("点击一次");
            performClick();
        }
        mClickCount = 0;
    }


    /**
     * 清零点击次数并移除待处理的消息
     */
    /*package*/ void onPause() {
        mClickCount = 0;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Places the heart with its bottom centre at the touch point. Example: a 100x90 icon tapped at
     * (300, 500) gets leftMargin 250 and topMargin 410. The width is halved with integer division
     * before the subtraction.
     */
    private void addHeartView(float x, float y) {
        // 设置大小带入 x y位置和图片的高宽
        LayoutParams params = new LayoutParams(icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        params.leftMargin = (int) (x - icon.getIntrinsicWidth() / 2);
        params.topMargin = (int) (y - icon.getIntrinsicHeight());
        ImageView img = new ImageView(this.getContext());
        // MATRIX scale type is needed for the image matrix to take effect; postRotate with no
        // pivot turns the image about its top-left corner.
        img.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        matrix.postRotate(getRandomRotate());
        img.setImageMatrix(matrix);
        img.setImageDrawable(icon);
        img.setLayoutParams(params);

        addView(img);
        // 实现动画效果
        AnimatorSet showAnimSet = getShowAnimSet(img);
        final AnimatorSet hideSet = getHideAnimSet(img);
        showAnimSet.start();
        showAnimSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideSet.start();
            }
        });
        hideSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removing the finished heart keeps repeated double taps from leaving views behind
                // in the layout.
                removeView(img);
            }
        });
    }

    // 获取展示动画
    private AnimatorSet getShowAnimSet(ImageView view) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnimator, scaleYAnimator);
        // Example: the heart shrinks from 1.2x to 1x over 100 ms.
        set.setDuration(100);
        return set;
    }

    // -10 ~ 9 随机数
    private float getRandomRotate() {
        return new Random().nextInt(20) - 10;
    }

    // 获取隐藏动画
    private AnimatorSet getHideAnimSet(ImageView view) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.1f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 2f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 2f);
        // The heart moves up 150 px while it fades to 0.1 alpha and grows to 2x, all over 500 ms.
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, -150f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator, translationYAnimator);

        set.setDuration(500);
        return set;
    }


    @Override
    public void attach(ControlWrapper controlWrapper) {
        // The wrapper is used only by the whole-view click listener to toggle playback.
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    /**
     * Maps each player state to the overlay's visibility. IDLE shows the cover and loading bar,
     * PLAYING hides the cover and play button, PAUSED shows the play button, PREPARED hides it and
     * shows loading, and ERROR shows a toast. Any other state leaves the views as they are.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
                LogUtil.d("time", "STATE_IDLE " + System.currentTimeMillis());
                time = System.currentTimeMillis();
                thumb.setVisibility(View.VISIBLE);
                loadingBottomView.setVisibility(View.VISIBLE);
                break;
            case VideoView.STATE_PLAYING:
                LogUtil.d("time", "STATE_PLAYING " + System.currentTimeMillis());
                thumb.setVisibility(View.GONE);
                mPlayBtn.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the loading bar's space in the layout.
                loadingBottomView.setVisibility(INVISIBLE);
                break;
            case VideoView.STATE_PAUSED:
                LogUtil.d("time", "STATE_PAUSED " + System.currentTimeMillis());
                thumb.setVisibility(View.GONE);
                mPlayBtn.setVisibility(View.VISIBLE);
                break;
            case VideoView.STATE_PREPARED:
                LogUtil.d("STATE_PREPARED " + System.currentTimeMillis());
                mPlayBtn.setVisibility(GONE);
                loadingBottomView.setVisibility(View.VISIBLE);
                break;
            case VideoView.STATE_ERROR:
                LogUtil.d("time", "STATE_ERROR " + System.currentTimeMillis());
                Toast.makeText(getContext(), "播放失败，请稍后重试", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    /**
     * The null check keeps the call harmless if the layout has no iv_thumb, since findViewById
     * then returns null.
     */
    public void showCover() {
        if (thumb == null) {
            return;
        }
        thumb.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same null guard as showCover.
     */
    public void hideCover() {
        if (thumb == null) {
            return;
        }
        thumb.setVisibility(View.GONE);
    }

}
