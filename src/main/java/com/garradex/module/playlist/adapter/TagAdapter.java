/*
 * Binds each Tag to its item layout with a "# " prefix before the name, so a tag named travel
 * shows as "# travel". The video item adapter uses this for each video's topic row.
 */
package com.garradex.module.playlist.adapter;

import android.content.Context;

import com.garradex.module.playlist.R;
import com.garradex.module.playlist.adapter.base.BaseAdapter;
import com.garradex.module.playlist.adapter.base.BaseViewHolder;
import com.garradex.module.playlist.bean.Tag;

/**
 * 标签列表
 */
public class TagAdapter extends BaseAdapter<Tag> {
    public TagAdapter(Context context, Object type) {
        super(context, R.layout.view_item_tag, type);
    }

    @Override
    public void bind(BaseViewHolder holder, Tag tag, int position) {
        holder.setText(R.id.tv_tag, "# " + tag.getName());
    }
}
