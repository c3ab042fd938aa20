/*
 * getItemOffsets reserves gaps around each cell from its column and row, and onDraw fills those
 * gaps with the paint. The Builder copies spans, colour and the boundary flag into a new
 * decoration. Columns come from the position modulo the span count for GridLayoutManager and from
 * the span index for staggered grids. Any other layout manager is treated as a single column.
 */
package com.evvinix.common.lib.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Equal gaps between the cells of a grid, painted in one colour: horizontalSpan between columns,
 * verticalSpan between rows, and the same around the grid unless withOutBoundary.
 */
public class GridItemDividerDecoration extends RecyclerView.ItemDecoration {

    public int horizontalSpan;
    public int verticalSpan;
    public boolean withOutBoundary;
    public final Paint paint = new Paint();
    public final Rect bounds = new Rect();

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position, so its offsets are left as given.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        int column = 0;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
            // The modulo assumes each item takes one span; position 7 in 3 spans is column 1.
            column = position % spanCount;
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        int count = state.getItemCount();
        boolean firstRow = position < spanCount;
        // The last row holds ((count-1) % spanCount) + 1 items. With count 10 and 3 spans that is
        // 1 item, so only position 9 qualifies; with count 9 it is 3 items, positions 6 to 8.
        boolean lastRow = position >= count - ((count - 1) % spanCount + 1);
        if (withOutBoundary) {
            // Each cell gives up (n-1)*h/n in total, and each neighbouring pair sums to h. With h
            // = 30 and n = 3, left/right are 0/20, 10/10 and 20/0, so the outer edges get no gap.
            outRect.left = column * horizontalSpan / spanCount;
            outRect.right = horizontalSpan - (column + 1) * horizontalSpan / spanCount;
            outRect.top = 0;
            outRect.bottom = lastRow ? 0 : verticalSpan;
        } else {
            // Each outer edge gets the full span while inner gaps still sum to h. With h = 30 and
            // n = 3, left/right are 30/10, 20/20 and 10/30.
            outRect.left = horizontalSpan - column * horizontalSpan / spanCount;
            outRect.right = (column + 1) * horizontalSpan / spanCount;
            // Only the first row gets a top gap; the other rows use the bottom gap of the row
            // above, so gaps aren't doubled.
            outRect.top = firstRow ? verticalSpan : 0;
            outRect.bottom = verticalSpan;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Four strips cover the top, bottom, left and right of the decorated bounds around
            // each child. Only the reserved offsets are painted, never the child itself.
            canvas.drawRect(bounds.left, bounds.top, bounds.right, child.getTop(), paint);
            canvas.drawRect(bounds.left, child.getBottom(), bounds.right, bounds.bottom, paint);
            canvas.drawRect(bounds.left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            canvas.drawRect(child.getRight(), child.getTop(), bounds.right, child.getBottom(), paint);
        }
    }

    public static class Builder {
        public final Context context;
        public int horizontalSpan;
        public int verticalSpan;
        /**
         * Gaps are transparent until color() sets another colour resource.
         */
        public int colorRes = android.R.color.transparent;
        public boolean withOutBoundary;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder color(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public GridItemDividerDecoration build() {
            GridItemDividerDecoration decoration = new GridItemDividerDecoration();
            decoration.horizontalSpan = horizontalSpan;
            decoration.verticalSpan = verticalSpan;
            decoration.withOutBoundary = withOutBoundary;
            // colorRes must be a colour resource id, resolved here through ContextCompat, not a
            // colour value.
            decoration.paint.setColor(ContextCompat.getColor(context, colorRes));
            return decoration;
        }
    }
}
