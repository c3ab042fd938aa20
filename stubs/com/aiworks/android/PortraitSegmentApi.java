// Stand-in for the aiworks portrait segmentation engine: the mask is the region that differs from the border colour.
package com.aiworks.android;

import android.graphics.Bitmap;

public class PortraitSegmentApi {

    // One alpha value (0 or 255) per pixel, row by row; null when the image has no such region.
    public static byte[] segment(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] mask = new byte[w * h];
        boolean found = false;
        for (int i = 0; i < pixels.length; i++) {
            if (FaceDetectApi.differs(pixels[i], pixels[0])) {
                mask[i] = (byte) 255;
                found = true;
            }
        }
        return found ? mask : null;
    }
}
