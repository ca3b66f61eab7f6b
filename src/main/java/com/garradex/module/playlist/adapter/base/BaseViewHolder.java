/*
 * Base RecyclerView holder that looks up child views by id on demand and sets their text,
 * visibility or image resource. The two nested listener interfaces pass the holder, the adapter
 * position, the model and an untyped type value for item clicks, child-view clicks and their
 * long-click forms.
 */
package com.garradex.module.playlist.adapter.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that is its item view's tag, so the holder can be found from the view alone.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setTag(this);
    }

    /**
     * findViewById runs on every call, with no cache; an id not found in the item gives null, and
     * the setters below then throw NullPointerException.
     */
    public View getView(int viewId) {
        return itemView.findViewById(viewId);
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    /**
     * false means GONE rather than INVISIBLE, so the hidden view also gives up its space in the
     * layout.
     */
    public void setVisibility(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(BaseViewHolder holder, int position, T model, Object type);

        void onItemLongClick(BaseViewHolder holder, int position, T model, Object type);
    }

    public interface OnItemViewClickListener<T> {
        void onItemViewClick(BaseViewHolder holder, View view, int position, T model, Object type);

        void onItemViewLongClick(BaseViewHolder holder, View view, int position, T model, Object type);
    }
}
