// Stand-in for BaseRecyclerViewAdapterHelper 2.x: an adapter that inflates each row's layout and binds it through convert.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final String TAG = BaseQuickAdapter.class.getSimpleName();

    public final int layoutResId;
    public List<T> data;
    public Context mContext;
    public OnItemClickListener mOnItemClickListener;
    public MultiTypeDelegate<T> mMultiTypeDelegate;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setMultiTypeDelegate(MultiTypeDelegate<T> delegate) {
        mMultiTypeDelegate = delegate;
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return mMultiTypeDelegate;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types come only from the delegate or are 0; BRVAH 2.x also reserves view types for
        // headers, footers, load-more and empty views.
        return mMultiTypeDelegate == null ? 0 : mMultiTypeDelegate.getItemType(data.get(position));
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        int layout = mMultiTypeDelegate == null ? layoutResId : mMultiTypeDelegate.getLayoutId(viewType);
        K holder = (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(this, view, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, getItem(position));
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
