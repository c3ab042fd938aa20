/*
 * Adds single-item highlighting to BaseQuickAdapter. The row whose position equals
 * selectedPosition gets a highlight background on its frame_layout view, and every other row has
 * that background cleared.
 */
package com.evvinix.common.lib.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvinix.common.lib.R;

import java.util.List;

public abstract class SelectBaseQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    /**
     * -1 marks no selection. Changing this value does not redraw anything, so affected rows must
     * be rebound before the highlight moves.
     */
    public int selectedPosition = -1;

    public SelectBaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    @Override
    public void onBindViewHolder(K helper, int position) {
        super.onBindViewHolder(helper, position);

        View view = helper.getView(R.id.frame_layout);
        // Layouts without a frame_layout view keep only the base binding.
        if (view == null) {
            return;
        }
        if (position == selectedPosition) {
            view.setBackgroundResource(R.drawable.image_item_bg);
        } else {
            view.setBackground(null);
        }
    }
}
