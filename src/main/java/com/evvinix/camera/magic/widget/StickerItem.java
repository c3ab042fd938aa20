/*
 * Each sticker's matrix maps bitmap coordinates to view coordinates. Handle positions map bitmap
 * corners forward through it, and hit tests map touch points back through its inverse. StickerView
 * edits the matrix for moves, scaling and rotation, and calls init to reset it.
 */
package com.evvinix.camera.magic.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One sticker: its bitmap placed by a matrix. A selected sticker is drawn with a frame, a delete
 * handle on its top-left corner and a scale/rotate handle on its bottom-right corner.
 */
public class StickerItem {

    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public boolean selected;

    public StickerItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Centres the bitmap in the parent, scaled down to fit when it is larger.
     */
    public void init(int parentWidth, int parentHeight) {
        float scale = 1f;
        if (parentWidth > 0 && parentHeight > 0) {
            // Scaling only ever shrinks. A 1000x500 bitmap in a 500x1000 parent gets min(1,
            // min(0.5, 2)) = 0.5, then offsets (500-500)/2 = 0 and (1000-250)/2 = 375. With a zero
            // parent size, scale stays 1 and the bitmap's centre lands on the view origin.
            scale = Math.min(1f, Math.min((float) parentWidth / bitmap.getWidth(), (float) parentHeight / bitmap.getHeight()));
        }
        // setScale replaces the whole matrix, so any earlier move, scale or rotation is discarded.
        matrix.setScale(scale, scale);
        matrix.postTranslate((parentWidth - bitmap.getWidth() * scale) / 2, (parentHeight - bitmap.getHeight() * scale) / 2);
    }

    /**
     * The bitmap point (x, y) in view coordinates.
     */
    public float[] map(float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    public float[] center() {
        return map(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
    }

    public float[] deleteHandle() {
        // Mapping the bitmap corner through the matrix keeps the handle on the corner after
        // rotation or scaling.
        return map(0, 0);
    }

    public float[] rotateHandle() {
        return map(bitmap.getWidth(), bitmap.getHeight());
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Inverse-mapping the touch point lets one untransformed rectangle test a rotated sticker,
        // so only its rotated outline counts as a hit.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(point[0], point[1]);
    }

    public void draw(Canvas canvas, Paint framePaint, Paint handlePaint, float handleRadius) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (selected) {
            float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
            matrix.mapPoints(corners);
            for (int i = 0; i < 8; i += 2) {
                // The modulo closes the frame: at i = 6 the line joins corner (0, h) back to
                // corner (0, 0).
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
            }
            // Corners 0-1 and 4-5 are the same points that deleteHandle and rotateHandle return.
            canvas.drawCircle(corners[0], corners[1], handleRadius, handlePaint);
            canvas.drawCircle(corners[4], corners[5], handleRadius, handlePaint);
        }
    }
}
