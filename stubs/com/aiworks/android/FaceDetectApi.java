// Stand-in for the aiworks face engine's FaceDetectApi: the region that differs from the border colour is the one face.
package com.aiworks.android;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.aiworks.android.util.FaceInfo;

public class FaceDetectApi {
    static int maxFaces;

    public static void faceDetectInit(String modelPath, int maxFaceCount) {
        maxFaces = maxFaceCount;
    }

    public static void faceDetectDestroy() {
        maxFaces = 0;
    }

    public static FaceInfo[] faceDetectBitmap(Bitmap bitmap, int mode, int orientation) {
        if (maxFaces <= 0 || bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Rect rect = region(pixels, w, h);
        // No face in a picture gives null, as the callers expect.
        if (rect == null) {
            return null;
        }
        long r = 0, g = 0, b = 0;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int c = pixels[y * w + x];
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
        }
        long n = (long) rect.width() * rect.height();
        return new FaceInfo[]{face(rect, (int) (r / n), (int) (g / n), (int) (b / n))};
    }

    public static FaceInfo[] faceDetectYUV(byte[] data, int format, int width, int height, int orientation) {
        if (maxFaces <= 0 || data == null) {
            return null;
        }
        int[] luma = new int[width * height];
        for (int i = 0; i < luma.length; i++) {
            int y = data[i] & 0xff;
            luma[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        Rect rect = region(luma, width, height);
        if (rect == null) {
            return new FaceInfo[0];
        }
        long sy = 0, su = 0, sv = 0;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int uv = width * height + (y / 2) * width + (x / 2) * 2;
                sy += data[y * width + x] & 0xff;
                sv += (data[uv] & 0xff) - 128;
                su += (data[uv + 1] & 0xff) - 128;
            }
        }
        long n = (long) rect.width() * rect.height();
        float my = sy / (float) n, mu = su / (float) n, mv = sv / (float) n;
        return new FaceInfo[]{face(rect, clamp(my + 1.402f * mv), clamp(my - 0.344f * mu - 0.714f * mv),
                clamp(my + 1.772f * mu))};
    }

    // A pixel belongs to the region when its colour is far from the colour of the top-left corner.
    static boolean differs(int c, int border) {
        return Math.abs(((c >> 16) & 0xff) - ((border >> 16) & 0xff)) + Math.abs(((c >> 8) & 0xff) - ((border >> 8) & 0xff))
                + Math.abs((c & 0xff) - (border & 0xff)) > 48;
    }

    static Rect region(int[] pixels, int w, int h) {
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (differs(pixels[y * w + x], pixels[0])) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }

    // Age grows with the region's brightness (5..65); a region redder than blue is female.
    static FaceInfo face(Rect rect, int r, int g, int b) {
        int age = 5 + (r + g + b) / 3 * 60 / 255;
        float l = rect.left, t = rect.top, fw = rect.width(), fh = rect.height();
        float[] points = {l + fw * 0.3f, t + fh * 0.4f, l + fw * 0.7f, t + fh * 0.4f, l + fw * 0.5f, t + fh * 0.6f,
                l + fw * 0.35f, t + fh * 0.8f, l + fw * 0.65f, t + fh * 0.8f};
        return new FaceInfo(rect, age, r >= b ? 1 : 0, points);
    }

    static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
