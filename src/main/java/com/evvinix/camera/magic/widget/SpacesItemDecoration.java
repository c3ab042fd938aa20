/*
 * Adds fixed spacing to every item of a RecyclerView. The dp values are converted to pixels once,
 * in the constructor.
 */
package com.evvinix.camera.magic.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinix.common.lib.utils.UIUtils;

/**
 * Gaps after each list item: verticalSpace dp below it, horizontalSpace dp to its right.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    public int verticalSpace;
    public int horizontalSpace;

    public SpacesItemDecoration(Context context, int verticalSpace, int horizontalSpace) {
        this.verticalSpace = UIUtils.dip2px(context, verticalSpace);
        this.horizontalSpace = UIUtils.dip2px(context, horizontalSpace);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last included, gets the bottom and right gaps; top and left stay 0.
        outRect.bottom = verticalSpace;
        outRect.right = horizontalSpace;
    }
}
