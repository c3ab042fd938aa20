/*
 * Keeps stickers in an insertion-ordered map, which also sets draw order, so later stickers are on
 * top. current is the sticker under manipulation. A touch-down decides the gesture: delete, scale
 * and rotate, or pick and move. Move events then edit current's matrix, with lastX and lastY
 * holding the previous point. Each change calls invalidate so onDraw repaints.
 */
package com.evvinix.camera.magic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Draws stickers over the view below it. Dragging moves a sticker, the bottom-right handle scales
 * and rotates it, the top-left handle deletes it, and a tap selects it.
 */
public class StickerView extends View {

    /**
     * Iteration follows insertion order, so the newest sticker is drawn last and hit-tested first.
     */
    public LinkedHashMap<Integer, StickerItem> stickerItems = new LinkedHashMap<>();
    /**
     * lastId is incremented before use, so the first id is 1. Ids are not reused after a deletion.
     */
    public int lastId;
    public StickerItem current;
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float handleRadius;
    // 1 moves the current sticker, 2 scales and rotates it.
    public int mode;
    public float lastX;
    public float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handle radius is 12 dp converted to pixels with the display density.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * Returns the live map, so changes made through it change what the view draws.
     */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        return stickerItems;
    }

    public void addSticker(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Deselecting the others leaves the new sticker as the only one selected.
        for (StickerItem item : stickerItems.values()) {
            item.selected = false;
        }
        current = new StickerItem(bitmap);
        // Before layout the size is 0, so the sticker is centred on the origin until onSizeChanged
        // calls init again.
        current.init(getWidth(), getHeight());
        current.selected = true;
        stickerItems.put(++lastId, current);
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change re-runs init on every sticker, discarding the user's moves, scales and
        // rotations.
        for (StickerItem item : stickerItems.values()) {
            item.init(w, h);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : stickerItems.values()) {
            item.draw(canvas, framePaint, handlePaint, handleRadius);
        }
    }

    public boolean near(float[] point, float x, float y) {
        // The touch target is 1.5 radii, so a 12 dp handle accepts touches within 18 dp.
        return Math.hypot(point[0] - x, point[1] - y) <= handleRadius * 1.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = 0;
                // The delete handle is checked first, so delete wins where the two handles overlap
                // on a tiny sticker.
                if (current != null && current.selected && near(current.deleteHandle(), x, y)) {
                    // Removing the entry drops the sticker but not its id. Mode stays 0, so the
                    // rest of the gesture does nothing.
                    stickerItems.values().remove(current);
                    current = null;
                } else if (current != null && current.selected && near(current.rotateHandle(), x, y)) {
                    mode = 2;
                } else {
                    current = null;
                    List<StickerItem> items = new ArrayList<>(stickerItems.values());
                    // The search runs from the newest sticker down so the topmost one under the
                    // finger wins, and it stops at the first hit.
                    for (int i = items.size() - 1; i >= 0 && current == null; i--) {
                        if (items.get(i).contains(x, y)) {
                            current = items.get(i);
                        }
                    }
                    // A touch on empty space clears every selection and leaves mode 0, so moves
                    // are ignored.
                    for (StickerItem item : items) {
                        item.selected = item == current;
                    }
                    mode = current == null ? 0 : 1;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == 2) {
                    float[] c = current.center();
                    // Scale is the ratio of the finger's new and previous distances from the
                    // centre. With the centre at (100,100), moving from (150,100) to (200,100)
                    // gives 100/50 = 2. The max keeps the divisor at least 1 pixel when the
                    // previous point sat on the centre.
                    float scale = (float) (Math.hypot(x - c[0], y - c[1]) / Math.max(1, Math.hypot(lastX - c[0], lastY - c[1])));
                    // Rotation is the change in the finger's angle about the centre. Moving from
                    // (150,100) to (100,150) around (100,100) gives 90 minus 0, which is 90
                    // degrees.
                    float degrees = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]));
                    current.matrix.postScale(scale, scale, c[0], c[1]);
                    current.matrix.postRotate(degrees, c[0], c[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = 0;
                break;
        }
        // The previous point is also updated on down, so the first move's change is measured from
        // the touch-down point.
        lastX = x;
        lastY = y;
        // Always returning true keeps this view receiving the rest of each gesture.
        return true;
    }
}
