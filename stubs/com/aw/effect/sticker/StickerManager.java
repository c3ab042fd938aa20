// Stand-in for the aw sticker effect engine: draws the sticker's image above the face box of a frame, as wide as the face.
package com.aw.effect.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.aiworks.android.FaceDetectApi;
import com.aiworks.android.util.FaceInfo;

import java.io.File;

public class StickerManager {
    private Bitmap sticker;

    public StickerManager(Context context) {
        FaceDetectApi.faceDetectInit(context.getFilesDir().getPath(), 1);
    }

    // dir: an unzipped sticker, whose first .png is the sticker image; false when it has none.
    public boolean setSticker(String dir) {
        sticker = null;
        File[] files = new File(dir).listFiles();
        for (int i = 0; files != null && i < files.length && sticker == null; i++) {
            if (files[i].getName().endsWith(".png")) {
                sticker = BitmapFactory.decodeFile(files[i].getPath());
            }
        }
        return sticker != null;
    }

    // The frame with the sticker, or the frame itself when there is no face or sticker.
    public Bitmap process(Bitmap frame, int rotation) {
        FaceInfo[] faces = sticker == null ? null : FaceDetectApi.faceDetectBitmap(frame, 4, rotation);
        if (faces == null || faces.length == 0) {
            return frame;
        }
        Rect face = faces[0].getFaceRect();
        int height = face.width() * sticker.getHeight() / sticker.getWidth();
        Bitmap out = frame.copy(Bitmap.Config.ARGB_8888, true);
        for (int y = Math.max(0, face.top - height); y < face.top; y++) {
            for (int x = Math.max(0, face.left); x < Math.min(out.getWidth(), face.right); x++) {
                int c = sticker.getPixel((x - face.left) * sticker.getWidth() / face.width(),
                        (y - face.top + height) * sticker.getHeight() / height);
                if ((c >>> 24) > 127) {
                    out.setPixel(x, y, c | 0xff000000);
                }
            }
        }
        return out;
    }

    public void release() {
        sticker = null;
    }
}
