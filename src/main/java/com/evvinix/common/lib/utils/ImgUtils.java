/*
 * Loads large images at a bounded size and upright, and resizes bitmaps. decodeBitmap first reads
 * only the bounds, picks a power-of-two sample size, decodes, then rotates by the EXIF
 * orientation.
 */
package com.evvinix.common.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class ImgUtils {

    /**
     * Bound in pixels on the longer side after sampling.
     */
    public static final int MAX_SIDE = 1920;

    /**
     * The image at path, sampled down to at most MAX_SIDE on its longer side and turned upright by
     * its EXIF orientation; null when it cannot be read.
     */
    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles until the sampled longer side fits: for 4000x3000 the side goes 4000, 2000, then
        // 1000, so sample is 4 and the result is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Full colour depth whatever the source format.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // getRotationDegrees gives 0, 90, 180 or 270.
            degrees = new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            // no EXIF: keep as decoded
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Makes a new bitmap, with width and height swapped for 90 or 270; filtering smooths the
        // rotation.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Rounds each side and keeps at least 1 pixel: 3 px at scale 0.1 is 0.3, which rounds to 0
        // and is raised to 1.
        return scaleBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Filtering is on for smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
