// Stand-in for the aw animal-face effect engine: draws the effect's image over the face box of a frame.
package com.aw.effect.aniface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.aiworks.android.FaceDetectApi;
import com.aiworks.android.util.FaceInfo;

import java.io.File;

public class AniFaceManager {
    private Bitmap effect;

    public AniFaceManager(Context context) {
        FaceDetectApi.faceDetectInit(context.getFilesDir().getPath(), 1);
    }

    // dir: an unzipped effect, whose first .png is the effect image; false when it has none.
    public boolean setEffect(String dir) {
        effect = null;
        File[] files = new File(dir).listFiles();
        for (int i = 0; files != null && i < files.length && effect == null; i++) {
            if (files[i].getName().endsWith(".png")) {
                effect = BitmapFactory.decodeFile(files[i].getPath());
            }
        }
        return effect != null;
    }

    // The frame with the effect over its face, or the frame itself when there is no face or effect.
    public Bitmap process(Bitmap frame, int rotation) {
        FaceInfo[] faces = effect == null ? null : FaceDetectApi.faceDetectBitmap(frame, 4, rotation);
        if (faces == null || faces.length == 0) {
            return frame;
        }
        return paste(frame, effect, faces[0].getFaceRect());
    }

    // Nearest-neighbour scaled into box, blended by the effect's alpha.
    static Bitmap paste(Bitmap frame, Bitmap image, Rect box) {
        Bitmap out = frame.copy(Bitmap.Config.ARGB_8888, true);
        int iw = image.getWidth(), ih = image.getHeight();
        for (int y = Math.max(0, box.top); y < Math.min(out.getHeight(), box.bottom); y++) {
            for (int x = Math.max(0, box.left); x < Math.min(out.getWidth(), box.right); x++) {
                int c = image.getPixel((x - box.left) * iw / box.width(), (y - box.top) * ih / box.height());
                int a = c >>> 24, d = out.getPixel(x, y);
                int r = (((c >> 16) & 0xff) * a + ((d >> 16) & 0xff) * (255 - a)) / 255;
                int g = (((c >> 8) & 0xff) * a + ((d >> 8) & 0xff) * (255 - a)) / 255;
                int b = ((c & 0xff) * a + (d & 0xff) * (255 - a)) / 255;
                out.setPixel(x, y, 0xff000000 | r << 16 | g << 8 | b);
            }
        }
        return out;
    }

    public void release() {
        effect = null;
    }
}
