/*
 * Binds Video beans to full-page list items: cover, avatar, counts, location, ring icon, a
 * wrapping row of topic tags and the like, comment and more icons. The InitData held here supplies
 * the show flags and the custom icon paths. setInfo reads InitData without a null check, so it has
 * to be set before any item binds. Tag taps are passed to the ClickCallback. Partial rebinds with
 * a payload refresh either the item's info or only its like icon. When VideoAPP.useCache is on,
 * binding queues a preload of the item's video and detaching cancels it.
 */
package com.garradex.module.playlist.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.garradex.module.playlist.R;
import com.garradex.module.playlist.VideoAPP;
import com.garradex.module.playlist.adapter.base.BaseAdapter;
import com.garradex.module.playlist.adapter.base.BaseViewHolder;
import com.garradex.module.playlist.bean.InitData;
import com.garradex.module.playlist.bean.Tag;
import com.garradex.module.playlist.bean.Video;
import com.garradex.module.playlist.util.ImageUtil;
import com.garradex.module.playlist.util.LogUtil;
import com.garradex.module.playlist.util.cache.PreloadManager;
import com.garradex.module.playlist.video.callback.ClickCallback;

/**
 * 列表适配器
 */
public class TiktokAdapter extends BaseAdapter<Video> {
    /**
     * Receives tag taps; while it is null, taps are ignored.
     */
    private ClickCallback clickCallback;
    private InitData initData;

    public InitData getInitData() {
        return initData;
    }

    public void setInitData(InitData initData) {
        this.initData = initData;
    }

    public TiktokAdapter(Context context, Object type) {
        super(context, R.layout.layout_viewpager2_item, type);
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // NO_POSITION means the holder no longer maps to an adapter item, so there is no video to
        // look up.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            Video data = getItemDataByPosition(holder.getAdapterPosition());
            // Removes the preload task by the video URL, the same key that bind used to add it.
            if (VideoAPP.useCache)
                PreloadManager.getInstance(holder.itemView.getContext())
                        .removePreloadTask(data.getVideo());
        }
    }

    @Override
    public void bind(BaseViewHolder holder, Video videoBean, int position) {
        // Queues the item's video URL together with its position for preloading; the detach
        // handler above removes it again.
        if (VideoAPP.useCache)
            PreloadManager.getInstance(getContext().getApplicationContext()).addPreloadTask(videoBean.getVideo(), position);
        ImageUtil.load(getContext(), videoBean, (ImageView) holder.getView(R.id.iv_thumb));
        setInfo(holder, videoBean);
    }

    private void setInfo(BaseViewHolder holder, Video videoBean) {
        ImageUtil.loadAvatar(getContext().getApplicationContext(), videoBean.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar));

        holder.setText(R.id.tv_name, "@" + videoBean.getNickname());
        holder.setText(R.id.tv_title, videoBean.getTitle());
        holder.setText(R.id.tv_like, formatNum(videoBean.getZans()));
        holder.setText(R.id.tv_comment, formatNum(videoBean.getTalks()));
        holder.setText(R.id.tv_more, formatNum(videoBean.getShares()));
        // Shows the location only when the flag is on and the trimmed address is non-blank.
        // Otherwise the view is hidden and its text cleared, so a recycled view does not keep the
        // previous item's address.
        if (initData.isShowLocation() && !TextUtils.isEmpty(videoBean.getAddress().trim())) {
            holder.setVisibility(R.id.tv_location, true);
            holder.setText(R.id.tv_location, videoBean.getAddress().trim());
        } else {
            holder.setVisibility(R.id.tv_location, false);
            holder.setText(R.id.tv_location, "");
        }
        holder.setVisibility(R.id.iv_ring, initData.isShowRing());

        //列表
        RecyclerView rv_tags = holder.itemView.findViewById(R.id.rv_tags);
        // Lays tags out in rows that wrap onto new lines. Vertical scrolling is turned off, so the
        // tag row never scrolls inside the item.
        FlexboxLayoutManager manager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv_tags.setLayoutManager(manager);
        // Creates a new tag adapter and layout manager on every setInfo call, including payload
        // rebinds, so the row always shows the current video's topics.
        TagAdapter tagAdapter = new TagAdapter(getContext(), "TagList");
        tagAdapter.refreshAdapter(videoBean.getTopics());

        tagAdapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener<Tag>() {
            @Override
            public void onItemClick(BaseViewHolder holder, int position, Tag model, Object type) {
                if (clickCallback != null) {
                    LogUtil.d("点击:tag" + model.getTopicsId());
                    clickCallback.tag(model.getTopicsId());
                }
            }

            @Override
            public void onItemLongClick(BaseViewHolder holder, int position, Tag model, Object type) {
            }
        });
        rv_tags.setAdapter(tagAdapter);

        ImageView iv_like = holder.itemView.findViewById(R.id.iv_like);
        ImageView iv_comment = holder.itemView.findViewById(R.id.iv_comment);
        ImageView iv_more = holder.itemView.findViewById(R.id.iv_more);
        // Shows the follow button only while the user is not yet a fan.
        holder.setVisibility(R.id.iv_attention, !videoBean.isIs_fans_it());
        // An operation value of 1 selects the liked icon; any other value selects the unliked one.
        holder.setImageResource(R.id.iv_like, videoBean.getOperation() == 1 ? R.drawable.icon_sidebar_like : R.drawable.icon_sidebar_unlike);

        // Sets the bundled icons first. The InitData paths below are then loaded into the same
        // views, and the like path is chosen by the same operation test.
        ImageUtil.loadRes(getContext(), R.drawable.icon_sidebar_comment, iv_comment);
        ImageUtil.loadRes(getContext(), R.drawable.icon_sidebar_more, iv_more);

        ImageUtil.loadStaticImage(getContext(), videoBean.getOperation() == 1 ? initData.getLikePic() : initData.getUnlikePic(), iv_like);
        ImageUtil.loadStaticImage(getContext(), initData.getCommentPic(), iv_comment);
        ImageUtil.loadStaticImage(getContext(), initData.getMorePic(), iv_more);
    }


    /**
     * Updates the like count and icon for the new state, falling back to the bundled drawable when
     * no custom path is set, then plays a 200 ms scale animation. Here operation 0 counts as
     * unliked and dips the icon from 1 to 0.8 and back to 1. Any other value grows it from 0.2
     * through 0.8 to 1.
     */
    private void clickLike(BaseViewHolder holder, Video videoBean) {
        ImageView iv_like = holder.itemView.findViewById(R.id.iv_like);
        holder.setText(R.id.tv_like, formatNum(videoBean.getZans()));
        PropertyValuesHolder scaleX;
        PropertyValuesHolder scaleY;
        if (videoBean.getOperation() == 0) {
            if (TextUtils.isEmpty(initData.getUnlikePic())) {
                iv_like.setImageResource(R.drawable.icon_sidebar_unlike);
            } else {
                ImageUtil.loadStaticImage(getContext(), initData.getUnlikePic(), iv_like);
            }
            scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.8f, 1f);
            scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.8f, 1f);
        } else {
            if (TextUtils.isEmpty(initData.getLikePic())) {
                iv_like.setImageResource(R.drawable.icon_sidebar_like);
            } else {
                ImageUtil.loadStaticImage(getContext(), initData.getLikePic(), iv_like);
            }
            scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 0.8f, 1f);
            scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 0.8f, 1f);
        }
        ObjectAnimator.ofPropertyValuesHolder(iv_like, scaleX, scaleY).setDuration(200).start();
    }

    @Override
    public void bindWithPayLoad(BaseViewHolder holder, Video videoBean, int position, Object payLoad) {
        // Compares payloads by their string form; the numbers match the event codes the component
        // sends. Codes 1002, 1004 and 1005 rerun the full setInfo, 1003 redraws only the like
        // icon, and any other payload changes nothing.
        switch (payLoad.toString()) {
            case "1002"://关注
            case "1004"://评论
            case "1005"://更多
                setInfo(holder, videoBean);
                break;
            case "1003"://点赞
                clickLike(holder, videoBean);
                break;
            default:
                break;
        }
    }

    /**
     * Values above 9999 are shown in units of ten thousand with one decimal and a "w" suffix: 9999
     * stays "9999", and 12345 becomes 1.2345, shown as "1.2w".
     */
    private String formatNum(int zans) {
        if (zans > 9999) {
            return String.format("%.1fw", zans / 10000f);
        } else {
            return zans + "";
        }
    }
}
