// Stand-in for AOSP camera portability's CameraAgent: a camera device giving plain grey NV21 preview frames.
package com.android.ex.camera2.portability;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Size;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class CameraAgent {

    public interface CameraOpenCallback {
        void onCameraOpened(CameraProxy camera);

        void onDeviceOpenFailure(int cameraId, String info);
    }

    public interface CameraPreviewDataCallback {
        void onPreviewFrame(byte[] data, CameraProxy camera);
    }

    public interface CameraPictureCallback {
        void onPictureTaken(byte[] data, CameraProxy camera);
    }

    public interface CameraAFCallback {
        void onAutoFocus(boolean focused, CameraProxy camera);
    }

    // Cameras 0 (back) and 1 (front); the callback runs on the handler.
    public void openCamera(Handler handler, final int cameraId, final CameraOpenCallback callback) {
        // In this stub only IDs 0 and 1 open, and no device is touched, unlike a real camera
        // agent, which opens the hardware camera and fails for IDs the device lacks.
        handler.post(() -> {
            if (cameraId == 0 || cameraId == 1) {
                callback.onCameraOpened(new CameraProxy());
            } else {
                callback.onDeviceOpenFailure(cameraId, "no camera " + cameraId);
            }
        });
    }

    public void closeCamera(CameraProxy camera) {
        camera.stopPreview();
        camera.released = true;
    }

    public static class CameraProxy {
        private Size previewSize = new Size(640, 480);
        private byte[] frame;
        private Handler previewHandler;
        private CameraPreviewDataCallback previewCallback;
        private SurfaceTexture previewTexture;
        private boolean previewing;
        private boolean released;
        private final Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (previewing && previewCallback != null) {
                    previewCallback.onPreviewFrame(frame.clone(), CameraProxy.this);
                    previewHandler.postDelayed(this, 33);
                }
            }
        };

        public Size getPreviewSize() {
            return previewSize;
        }

        public void setPreviewSize(int width, int height) {
            previewSize = new Size(width, height);
        }

        public void setPreviewDataCallback(Handler handler, CameraPreviewDataCallback callback) {
            stopFrames();
            previewHandler = handler;
            previewCallback = callback;
            startFrames();
        }

        // The texture's buffers take the preview size when the preview starts.
        public void setPreviewTexture(SurfaceTexture surfaceTexture) {
            previewTexture = surfaceTexture;
        }

        // Grey: every luma and chroma byte is 128.
        public void startPreview() {
            if (released) {
                return;
            }
            if (previewTexture != null) {
                previewTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            }
            stopFrames();
            frame = new byte[previewSize.getWidth() * previewSize.getHeight() * 3 / 2];
            // Every preview frame in this stub is this one fixed grey buffer, sent again about
            // every 33 ms, unlike a real camera, whose frames come from the sensor.
            Arrays.fill(frame, (byte) 128);
            previewing = true;
            startFrames();
        }

        public void stopPreview() {
            stopFrames();
            previewing = false;
        }

        // The area is in sensor coordinates (-1000..1000 each way); it comes into focus when it lies on the sensor.
        public void autoFocus(Handler handler, Rect area, final CameraAFCallback callback) {
            // Here focus succeeds for any area inside the sensor range and no lens moves, unlike a
            // real camera, where focus can fail on the scene.
            final boolean focused = !released && new Rect(-1000, -1000, 1000, 1000).contains(area);
            handler.post(() -> callback.onAutoFocus(focused, this));
        }

        // The JPEG is the frame shown at the moment of the call.
        public void takePicture(Handler handler, final CameraPictureCallback jpegCallback) {
            if (frame == null) {
                return;
            }
            // The picture here is the current preview frame at preview size, not a separate
            // capture.
            final byte[] nv21 = frame.clone();
            final int w = previewSize.getWidth(), h = previewSize.getHeight();
            handler.post(() -> {
                int[] argb = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int uv = w * h + (y / 2) * w + (x / 2) * 2;
                        float yy = nv21[y * w + x] & 0xff, v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                        argb[y * w + x] = 0xff000000 | (clamp(yy + 1.402f * v) << 16)
                                | (clamp(yy - 0.344f * u - 0.714f * v) << 8) | clamp(yy + 1.772f * u);
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(argb, 0, w, 0, 0, w, h);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                jpegCallback.onPictureTaken(jpeg.toByteArray(), this);
            });
        }

        private void startFrames() {
            if (previewing && previewHandler != null) {
                previewHandler.post(deliver);
            }
        }

        private void stopFrames() {
            if (previewHandler != null) {
                previewHandler.removeCallbacks(deliver);
            }
        }

        private static int clamp(float v) {
            return Math.max(0, Math.min(255, Math.round(v)));
        }
    }
}
