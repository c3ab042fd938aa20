// Stand-in for CircleProgressView (com.king.view:circleprogressview): a ring filled to the progress.
package com.king.view.circleprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    public int max = 100;
    public int progress;
    public int progressColor = Color.WHITE;
    public int normalColor = 0x66FFFFFF;
    public boolean showTick = true;
    public boolean turn;
    public float startAngle = 270;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setShowTick(boolean showTick) {
        this.showTick = showTick;
        invalidate();
    }

    public void setTurn(boolean turn) {
        this.turn = turn;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float sweep = 360f * progress / max;
        if (showTick) {
            for (int angle = 0; angle < 360; angle += 10) {
                paint.setColor(angle < sweep ? progressColor : normalColor);
                canvas.drawArc(oval, startAngle + angle, 5, false, paint);
            }
        } else {
            paint.setColor(normalColor);
            canvas.drawArc(oval, 0, 360, false, paint);
            paint.setColor(progressColor);
            canvas.drawArc(oval, startAngle, sweep, false, paint);
        }
        if (turn) {
            startAngle = (startAngle + 10) % 360;
            postInvalidateOnAnimation();
        }
    }
}
