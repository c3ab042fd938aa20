// Stand-in for the aiworks YUV utility YuvEncodeJni: NV21 to packed RGB (3 bytes a pixel), turned clockwise by rotation degrees.
package com.aiworks.yuvUtil;

public class YuvEncodeJni {
    private static final YuvEncodeJni INSTANCE = new YuvEncodeJni();

    public static YuvEncodeJni getInstance() {
        return INSTANCE;
    }

    public byte[] Yuv2Rgb(byte[] data, int imageFormat, int width, int height, int rotation) {
        int rot = ((rotation % 360) + 360) % 360;
        int outW = rot == 90 || rot == 270 ? height : width;
        byte[] rgb = new byte[width * height * 3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y / 2) * width + (x / 2) * 2;
                float yy = data[y * width + x] & 0xff;
                float v = (data[uv] & 0xff) - 128;
                float u = (data[uv + 1] & 0xff) - 128;
                int ox = x, oy = y;
                if (rot == 90) {
                    ox = height - 1 - y;
                    oy = x;
                } else if (rot == 180) {
                    ox = width - 1 - x;
                    oy = height - 1 - y;
                } else if (rot == 270) {
                    ox = y;
                    oy = width - 1 - x;
                }
                int o = (oy * outW + ox) * 3;
                rgb[o] = (byte) clamp(yy + 1.402f * v);
                rgb[o + 1] = (byte) clamp(yy - 0.344f * u - 0.714f * v);
                rgb[o + 2] = (byte) clamp(yy + 1.772f * u);
            }
        }
        return rgb;
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
