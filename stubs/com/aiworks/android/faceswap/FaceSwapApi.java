// Stand-in for the aiworks picture face-swap engine: pastes the user's face box into the template's face box.
package com.aiworks.android.faceswap;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class FaceSwapApi {

    // templateKeys are x,y pairs in template pixels; their bounding box is the template's face box.
    public static Bitmap swapFace(Bitmap face, Rect faceRect, Bitmap template, float[] templateKeys) {
        if (face == null || faceRect == null || faceRect.isEmpty() || template == null
                || templateKeys == null || templateKeys.length < 4) {
            return null;
        }
        int tw = template.getWidth();
        int th = template.getHeight();
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < templateKeys.length; i += 2) {
            left = Math.min(left, templateKeys[i]);
            right = Math.max(right, templateKeys[i]);
            top = Math.min(top, templateKeys[i + 1]);
            bottom = Math.max(bottom, templateKeys[i + 1]);
        }
        Rect box = new Rect(Math.max(0, (int) left), Math.max(0, (int) top), Math.min(tw, (int) right), Math.min(th, (int) bottom));
        Rect src = new Rect(faceRect);
        if (box.isEmpty() || !src.intersect(0, 0, face.getWidth(), face.getHeight())) {
            return null;
        }
        int fw = face.getWidth();
        int[] facePixels = new int[fw * face.getHeight()];
        face.getPixels(facePixels, 0, fw, 0, 0, fw, face.getHeight());
        int[] out = new int[tw * th];
        template.getPixels(out, 0, tw, 0, 0, tw, th);
        for (int y = box.top; y < box.bottom; y++) {
            int sy = src.top + (y - box.top) * src.height() / box.height();
            for (int x = box.left; x < box.right; x++) {
                int sx = src.left + (x - box.left) * src.width() / box.width();
                out[y * tw + x] = facePixels[sy * fw + sx];
            }
        }
        Bitmap result = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, tw, 0, 0, tw, th);
        return result;
    }
}
