// Stand-in for BaseRecyclerViewAdapterHelper 2.x: picks a row's view type and its layout.
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

public abstract class MultiTypeDelegate<T> {
    public final SparseIntArray layouts = new SparseIntArray();

    public abstract int getItemType(T item);

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    public int getLayoutId(int viewType) {
        // An unregistered type gives 0 here; BRVAH returns its TYPE_NOT_FOUND value.
        return layouts.get(viewType);
    }
}
