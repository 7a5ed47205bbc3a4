package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x, written from this app's calls: one row layout (or one per
 * type), the live data list, item and child clicks by data index, an empty view, and load more: when the last
 * row shows and more may follow, the listener is asked once, until loadMoreComplete or loadMoreEnd.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int TYPE_EMPTY = 0x10000111;
    private static final int TYPE_LOAD_MORE = 0x10000222;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected List<T> mData;
    private final int layoutResId;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loading;
    private View emptyView;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /** Keeps the given list itself as the data. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loading = false;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        mData.addAll(data);
        // Every row is redrawn here, unlike the library, which notifies only the inserted range.
        notifyDataSetChanged();
    }

    public void addData(T data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void addData(int position, T data) {
        mData.add(position, data);
        notifyDataSetChanged();
    }

    /** Rows show without an animation here; nothing to switch off. */
    public void closeLoadAnimation() {
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
        notifyItemRangeChanged(position + getHeaderLayoutCount(), mData.size() - position);
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        loadMoreEnabled = true;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(this);
        }
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnabled = enable && loadMoreListener != null;
        loading = false;
        notifyDataSetChanged();
    }

    /** This page came in; the next is asked for when the end shows again. */
    public void loadMoreComplete() {
        loading = false;
        notifyDataSetChanged();
    }

    /** No more pages: load more stops until new data is set. */
    public void loadMoreEnd(boolean gone) {
        // The gone flag is ignored and the load-more row always disappears; the library can keep
        // it as an end notice when gone is false.
        loading = false;
        loadMoreEnabled = false;
        notifyDataSetChanged();
    }

    public void setEmptyView(int layoutResId, ViewGroup parent) {
        emptyView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        notifyDataSetChanged();
    }

    /**
     * Always 0 here, as this stub keeps no header; the library counts one once a header is added.
     */
    public int getHeaderLayoutCount() {
        return 0;
    }

    private boolean showsEmpty() {
        return emptyView != null && mData.isEmpty();
    }

    private boolean showsLoadMore() {
        return loadMoreEnabled && loadMoreListener != null && !mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (showsEmpty()) {
            return 1;
        }
        return mData.size() + (showsLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) {
            return TYPE_EMPTY;
        }
        if (position == mData.size()) {
            return TYPE_LOAD_MORE;
        }
        return getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == TYPE_EMPTY) {
            FrameLayout holder = new FrameLayout(mContext);
            holder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view = holder;
        } else if (viewType == TYPE_LOAD_MORE) {
            // A plain ProgressBar stands in for the library's LoadMoreView, so no failed or end
            // state shows and tapping cannot retry.
            view = new ProgressBar(mContext);
        } else {
            view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        }
        // Always a plain BaseViewHolder, whereas the library instantiates the K subclass by
        // reflection.
        K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType != TYPE_EMPTY && viewType != TYPE_LOAD_MORE) {
            view.setOnClickListener(v -> {
                int position = holder.getAdapterPosition() - getHeaderLayoutCount();
                if (position >= 0 && onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_EMPTY) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            if (emptyView.getParent() != frame) {
                if (emptyView.getParent() != null) {
                    ((ViewGroup) emptyView.getParent()).removeView(emptyView);
                }
                frame.removeAllViews();
                frame.addView(emptyView);
            }
        } else if (type == TYPE_LOAD_MORE) {
            if (!loading) {
                loading = true;
                holder.itemView.post(loadMoreListener::onLoadMoreRequested);
            }
        } else {
            convert(holder, mData.get(position));
        }
    }
}
