/*
 * Generic RecyclerView adapter that keeps a list of T, inflates the same layout for every row and
 * leaves filling each row to a subclass through bind. Data changes go through the refreshAdapter
 * overloads, removeItem and clearAdapter, which change mDataList first and then call the matching
 * notify method. Before each bind, click and long-click handlers are attached to the row. They
 * report the holder, the position at click time, the item that was bound and the adapter's mType.
 * Listeners come from the setters or from the context, and are read when a row is bound.
 */
package com.garradex.module.playlist.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garradex.module.playlist.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView.Adapter 基类
 *
 */

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Kept for getContext and for the listener lookup during binding: a context that implements a
     * listener interface is used as that listener.
     */
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;

    /**
     * item数据列表
     */
    protected List<T> mDataList;
    /**
     * item布局的resId
     */
    protected int mItemLayoutRes;
    /**
     * item的类型
     */
    protected Object mType;
    /**
     * While this is null and the context is not a listener, binding attaches no row click
     * handlers.
     */
    private BaseViewHolder.OnItemClickListener<T> mOnItemClickListener;
    private BaseViewHolder.OnItemViewClickListener<T> mOnItemViewClickListener;

    public BaseAdapter(Context context, int itemLayoutRes, Object type) {
        this.mContext = context;
        this.mItemLayoutRes = itemLayoutRes;
        this.mType = type;
        // Starts empty, so getItemCount and the refresh methods can use the list before any data
        // arrives.
        this.mDataList = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(BaseViewHolder.OnItemClickListener<T> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemViewClickListener(BaseViewHolder.OnItemViewClickListener<T> onItemViewClickListener) {
        this.mOnItemViewClickListener = onItemViewClickListener;
    }

    /**
     * 刷新Adapter
     *
     * @param dataList 更新的数据
     * @param isFirst 是否是第一次，将会刷新整个Adapter
     */
    public void refreshAdapter(List<T> dataList, boolean isFirst) {
        refreshAdapter(dataList, isFirst, false);
    }

    /**
     * 刷新Adapter
     *
     * @param dataList    更新的数据
     * @param isFirst     是否是第一次
     * @param autoRefresh 设置是否刷新
     */
    public void refreshAdapter(List<T> dataList, boolean isFirst, boolean autoRefresh) {
        // A null or empty list is ignored in both modes, so this overload never clears the
        // adapter. Use clearAdapter or the one-argument refreshAdapter for that.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        if (isFirst) {
            mDataList.clear();
            mDataList.addAll(dataList);
            notifyDataSetChanged();
        } else {
            // The old size is the first new position: with 5 items and 3 added, rows 5 to 7 are
            // reported as inserted.
            int count = mDataList.size();
            mDataList.addAll(dataList);
            LogUtil.d(count + "," + dataList.size());
            // Without autoRefresh the items are appended but RecyclerView is not told, so the
            // caller has to send a notify call later.
            if (autoRefresh) {
                notifyItemRangeInserted(count, dataList.size());
            }
        }
    }

    /**
     * Replaces the whole list and redraws every row; an empty list is accepted here, and only null
     * is ignored.
     */
    public void refreshAdapter(List<T> dataList) {
        if (dataList == null) {
            return;
        }
        mDataList.clear();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * 删除item
     *
     * @param position 删除的下标
     */
    public void removeItem(int position) {
        // position must be a valid index, or List.remove throws IndexOutOfBoundsException before
        // any notify is sent.
        mDataList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 清空Adapter
     */
    public void clearAdapter() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    public boolean isNonEmpty() {
        return !mDataList.isEmpty();
    }

    /**
     * 获取Adapter的列表数据
     */
    public List<T> getDataList() {
        // Returns the live list, not a copy; changes made through it reach RecyclerView only after
        // a notify call.
        return mDataList;
    }

    /**
     * 更新Adapter的某一个界面
     */
    public void refreshAdapter(int position) {
        // No payload is given, so the row is rebound through the two-argument onBindViewHolder.
        notifyItemChanged(position);
    }

    /**
     * 根据下标获取item的数据
     */
    public T getItemDataByPosition(int position) {
        return mDataList.get(position);
    }


    public Context getContext() {
        return mContext;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The viewType argument is ignored; attachToRoot is false because RecyclerView attaches
        // the row itself.
        View rowView = mLayoutInflater.inflate(mItemLayoutRes, viewGroup, false);
        return new BaseViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // For a partial update only the first payload is used, turned into a string, and the full
        // bind is skipped.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            T itemData = mDataList.get(position);
            setOnItemClickListener(holder, itemData, position);
            bindWithPayLoad(holder, itemData, position, payloads.get(0).toString());
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        T itemData = mDataList.get(position);
        setOnItemClickListener(holder, itemData, position);
        bind(holder, itemData, position);
    }


    /**
     * Subclasses fill the row here; the click handlers are already attached when this runs.
     */
    public abstract void bind(BaseViewHolder holder, final T itemData, int position);

    /**
     * Empty by default, so payload updates leave the row unchanged unless a subclass overrides
     * this.
     */
    public void bindWithPayLoad(BaseViewHolder holder, T itemData, int position, Object payLoad) {

    }


    protected void setOnItemClickListener(final BaseViewHolder viewHolder, final T itemData, final int position) {
        if (mContext instanceof BaseViewHolder.OnItemClickListener) {
            // A context that implements the interface replaces any listener given to the setter,
            // and this check runs on every bind.
            mOnItemClickListener = (BaseViewHolder.OnItemClickListener) mContext;
        }
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the item bound here, its position at the time of the
                    // click, and the adapter's mType.
                    mOnItemClickListener.onItemClick(viewHolder, viewHolder.getAdapterPosition(), itemData, mType);
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(viewHolder, viewHolder.getAdapterPosition(), itemData, mType);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Works like setOnItemClickListener for one child view of the row, and also passes the clicked
     * view to the listener.
     */
    protected void setOnItemViewClickListener(final BaseViewHolder viewHolder, View view, final T itemData, final int position) {
        if (mContext instanceof BaseViewHolder.OnItemViewClickListener) {
            mOnItemViewClickListener = (BaseViewHolder.OnItemViewClickListener) mContext;
        }
        if (mOnItemViewClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemViewClickListener.onItemViewClick(viewHolder, v, viewHolder.getAdapterPosition(), itemData, mType);
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mOnItemViewClickListener.onItemViewLongClick(viewHolder, v, viewHolder.getAdapterPosition(), itemData, mType);
                    return true;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // The null check keeps the count at 0 if a subclass sets mDataList to null.
        return mDataList == null ? 0 : mDataList.size();
    }
}
