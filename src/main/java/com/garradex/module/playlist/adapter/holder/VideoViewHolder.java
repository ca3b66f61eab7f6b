package com.garradex.module.playlist.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garradex.module.playlist.R;

/**
 * Holder of item_video: the cover, the title and the frame the player is put in.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_cover;
    public TextView tv_title;
    public FrameLayout fl_video;

    public VideoViewHolder(View itemView) {
        super(itemView);
        iv_cover = itemView.findViewById(R.id.iv_cover);
        tv_title = itemView.findViewById(R.id.tv_title);
        fl_video = itemView.findViewById(R.id.fl_video);
    }
}
