// Stand-in for the aiworks beauty engine AwSoftenBeautyApi: smooths, whitens, slims the face and enlarges the eyes of RGBA frames.
package com.aiworks.android;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class AwSoftenBeautyApi {
    private static final Map<Integer, int[]> sizes = new HashMap<>();
    private static int nextHandle;

    public static synchronized int init(int width, int height) {
        sizes.put(nextHandle, new int[]{width, height});
        return nextHandle++;
    }

    public static synchronized void release(int handle) {
        sizes.remove(handle);
    }

    // levels: smooth, whiten, slim face, big eye (0..1); landmarks: eyes, nose, mouth corners as x,y pairs, or null.
    public static boolean process(int handle, ByteBuffer input, ByteBuffer output, float[] levels, float[] landmarks) {
        int[] size;
        synchronized (AwSoftenBeautyApi.class) {
            size = sizes.get(handle);
        }
        if (size == null) {
            return false;
        }
        int w = size[0], h = size[1];
        byte[] bytes = new byte[w * h * 4];
        ByteBuffer in = input.duplicate();
        ((Buffer) in).rewind();
        in.get(bytes);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int r = bytes[i * 4] & 0xff, g = bytes[i * 4 + 1] & 0xff, b = bytes[i * 4 + 2] & 0xff;
            int sr = 0, sg = 0, sb = 0, n = 0;
            for (int y = Math.max(0, i / w - 1); y <= Math.min(h - 1, i / w + 1); y++) {
                for (int x = Math.max(0, i % w - 1); x <= Math.min(w - 1, i % w + 1); x++) {
                    int j = (y * w + x) * 4;
                    sr += bytes[j] & 0xff;
                    sg += bytes[j + 1] & 0xff;
                    sb += bytes[j + 2] & 0xff;
                    n++;
                }
            }
            px[i] = (tone(r, sr / (float) n, levels) << 24) | (tone(g, sg / (float) n, levels) << 16)
                    | (tone(b, sb / (float) n, levels) << 8) | (bytes[i * 4 + 3] & 0xff);
        }
        if (landmarks != null && landmarks.length >= 10) {
            float eyes = (float) Math.hypot(landmarks[2] - landmarks[0], landmarks[3] - landmarks[1]);
            px = warp(px, w, h, landmarks[0], landmarks[1], eyes * 0.4f, -0.5f * levels[3], false);
            px = warp(px, w, h, landmarks[2], landmarks[3], eyes * 0.4f, -0.5f * levels[3], false);
            px = warp(px, w, h, landmarks[4], landmarks[5], eyes * 1.2f, 0.3f * levels[2], true);
        }
        for (int i = 0; i < px.length; i++) {
            bytes[i * 4] = (byte) (px[i] >>> 24);
            bytes[i * 4 + 1] = (byte) (px[i] >> 16);
            bytes[i * 4 + 2] = (byte) (px[i] >> 8);
            bytes[i * 4 + 3] = (byte) px[i];
        }
        ByteBuffer out = output.duplicate();
        ((Buffer) out).rewind();
        out.put(bytes);
        return true;
    }

    // Mixes the channel toward its 3x3 mean by the smooth level, then toward white by the whiten level.
    private static int tone(int c, float mean, float[] levels) {
        float v = c + (mean - c) * levels[0];
        return Math.max(0, Math.min(255, Math.round(v + (255 - v) * levels[1] * 0.3f)));
    }

    // Inside radius r around (cx, cy) each pixel samples from the centre scaled by 1 + k (fading to 1 at the edge):
    // k < 0 enlarges, k > 0 shrinks; xOnly keeps rows in place.
    private static int[] warp(int[] px, int w, int h, float cx, float cy, float r, float k, boolean xOnly) {
        int[] out = px.clone();
        for (int y = Math.max(0, (int) (cy - r)); y <= Math.min(h - 1, (int) (cy + r)); y++) {
            for (int x = Math.max(0, (int) (cx - r)); x <= Math.min(w - 1, (int) (cx + r)); x++) {
                float dx = x - cx, dy = y - cy, d2 = dx * dx + dy * dy;
                if (d2 < r * r) {
                    float s = 1 + k * (1 - d2 / (r * r));
                    int sx = Math.max(0, Math.min(w - 1, Math.round(cx + dx * s)));
                    int sy = xOnly ? y : Math.max(0, Math.min(h - 1, Math.round(cy + dy * s)));
                    out[y * w + x] = px[sy * w + sx];
                }
            }
        }
        return out;
    }
}
