// Stand-in for the aw real-time face-swap effect engine: pastes the mask model's face into the face box of each RGB frame.
package com.aw.effect.faceswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.aiworks.android.FaceDetectApi;
import com.aiworks.android.faceswap.FaceSwapApi;
import com.aiworks.android.util.FaceInfo;

public class RealTimeManager {
    private Bitmap mask;
    private Rect maskRect;

    public RealTimeManager(Context context) {
        FaceDetectApi.faceDetectInit(context.getFilesDir().getPath(), 1);
    }

    // A Bitmap holding one face; null clears it.
    public void setMaskModel(Object model) {
        mask = null;
        maskRect = null;
        if (model instanceof Bitmap) {
            FaceInfo[] faces = FaceDetectApi.faceDetectBitmap((Bitmap) model, 4, 0);
            if (faces != null && faces.length > 0) {
                mask = (Bitmap) model;
                maskRect = faces[0].getFaceRect();
            }
        }
    }

    // rgb: width * height pixels of 3 bytes, changed in place; false when no face was swapped.
    public boolean process(byte[] rgb, int width, int height) {
        if (mask == null) {
            return false;
        }
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = 0xff000000 | (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8 | (rgb[i * 3 + 2] & 0xff);
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.setPixels(argb, 0, width, 0, 0, width, height);
        FaceInfo[] faces = FaceDetectApi.faceDetectBitmap(frame, 4, 0);
        if (faces == null || faces.length == 0) {
            return false;
        }
        Rect box = faces[0].getFaceRect();
        Bitmap swapped = FaceSwapApi.swapFace(mask, maskRect, frame,
                new float[]{box.left, box.top, box.right, box.bottom});
        if (swapped == null) {
            return false;
        }
        swapped.getPixels(argb, 0, width, 0, 0, width, height);
        for (int i = 0; i < argb.length; i++) {
            rgb[i * 3] = (byte) (argb[i] >> 16);
            rgb[i * 3 + 1] = (byte) (argb[i] >> 8);
            rgb[i * 3 + 2] = (byte) argb[i];
        }
        return true;
    }

    public void release() {
        mask = null;
        maskRect = null;
    }
}
