// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator): a line under the current tab that slides with the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public float lineHeight;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF line = new RectF();
    public List<PositionData> positions = new ArrayList<>();
    public int position;
    public float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Only the first colour is used, while MagicIndicator's indicator blends the given colours as
     * the pager scrolls.
     */
    public void setColors(Integer... colors) {
        paint.setColor(colors[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (position >= positions.size()) {
            return;
        }
        PositionData current = positions.get(position);
        PositionData next = positions.get(Math.min(position + 1, positions.size() - 1));
        line.left = current.left + (next.left - current.left) * offset;
        line.right = current.right + (next.right - current.right) * offset;
        line.bottom = getHeight();
        line.top = line.bottom - lineHeight;
        canvas.drawRect(line, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        offset = 0;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
        invalidate();
    }
}
