/*
 * Wraps CameraAgent so that screens work with a camera id. open stores the proxy that every other
 * method needs, and each of those methods does nothing while the proxy is null. startPreview
 * settles the preview size and then attaches the texture and frame callback. switchCamera closes
 * the camera, flips the id and reopens it, reusing the last texture and callback. getRotation and
 * focusAt convert between screen space and sensor space.
 */
package com.evvinix.camera.magic.ui.camerabase;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import com.android.ex.camera2.portability.CameraAgent;

/**
 * One camera at a time (0 back, 1 front) over CameraAgent: open, preview into a SurfaceTexture
 * with NV21 frames to a callback, switch, tap to focus. Callbacks run on the main looper.
 */
public class CameraEngine {
    public static final String TAG = "CameraEngine";

    public Context context;
    public CameraAgent cameraAgent = new CameraAgent();
    public CameraAgent.CameraProxy camera;
    public Handler handler = new Handler(Looper.getMainLooper());
    public OpenCameraCallback openCameraCallback;
    public CameraAgent.CameraPreviewDataCallback previewCallback;
    /**
     * Starts on the front camera. getRotation also reads this id to pick the sensor angle and the
     * mirroring.
     */
    public int cameraId = 1;
    /**
     * Preview frame size, landscape as the sensor gives it.
     */
    public int previewWidth, previewHeight;
    /**
     * The wanted frame width; 0 keeps the camera's size.
     */
    public int preferredPreviewSize;

    public CameraEngine(Context context) {
        this.context = context;
    }

    public interface OpenCameraCallback {
        void onCameraOpened(CameraAgent.CameraProxy camera);
    }

    /**
     * Uses openCameraCallback as it is at call time; if the field is null, the proxy is only
     * stored in camera.
     */
    public void openCamera() {
        open(openCameraCallback);
    }

    public void open(OpenCameraCallback callback) {
        cameraAgent.openCamera(handler, cameraId, new CameraAgent.CameraOpenCallback() {
            @Override
            public void onCameraOpened(CameraAgent.CameraProxy proxy) {
                camera = proxy;
                if (callback != null) {
                    callback.onCameraOpened(proxy);
                }
            }

            @Override
            public void onDeviceOpenFailure(int id, String info) {
                // On failure only a log line is written: no callback runs and camera keeps its
                // earlier value.
                Log.e(TAG, "open camera " + id + " failed: " + info);
            }
        });
    }

    public void closeCamera() {
        if (camera != null) {
            cameraAgent.closeCamera(camera);
            camera = null;
        }
    }

    /**
     * The size is known when this returns; a null texture starts the frames only, the texture can
     * follow with a second call.
     */
    public void startPreview(SurfaceTexture surfaceTexture, int direction, CameraAgent.CameraPreviewDataCallback callback) {
        if (camera == null) {
            return;
        }
        Size size = camera.getPreviewSize();
        // Only the width is chosen; the height keeps the sensor's aspect through integer division.
        // Example: a 1280x720 preview with 1920 preferred requests 1920x1080. The size is then
        // read again, so the fields hold what the camera reports.
        if (preferredPreviewSize > 0 && preferredPreviewSize != size.getWidth()) {
            camera.setPreviewSize(preferredPreviewSize, preferredPreviewSize * size.getHeight() / size.getWidth());
            size = camera.getPreviewSize();
        }
        previewWidth = size.getWidth();
        previewHeight = size.getHeight();
        Log.i(TAG, "preview " + previewWidth + "x" + previewHeight + " rotation " + getRotation(direction));
        previewCallback = callback;
        // Stopping first lets the texture and data callback change while no frames flow.
        // previewCallback is kept so switchCamera can reuse it.
        camera.stopPreview();
        if (surfaceTexture != null) {
            camera.setPreviewTexture(surfaceTexture);
        }
        camera.setPreviewDataCallback(handler, callback);
        camera.startPreview();
    }

    /**
     * Degrees the frame is turned from upright for the device direction (quarter turns 0..3):
     * the back sensor sits at 90, the front at 270 and mirrored.
     */
    public int getRotation(int direction) {
        int degrees = direction * 90;
        if (cameraId == 1) {
            // Front examples: direction 1 gives (270 - 90 + 360) % 360 = 180, and the added 360
            // keeps direction 3 at 0 instead of a negative value. For the back camera, direction 1
            // gives 180.
            return (270 - degrees + 360) % 360;
        }
        return (90 + degrees) % 360;
    }

    public void switchCamera(SurfaceTexture surfaceTexture, int direction) {
        // The callback is read before closing so the new camera feeds the same frame consumer.
        // openCameraCallback is not called on a switch.
        CameraAgent.CameraPreviewDataCallback callback = previewCallback;
        closeCamera();
        cameraId = cameraId == 1 ? 0 : 1;
        open(proxy -> startPreview(surfaceTexture, direction, callback));
    }

    /**
     * Focuses on a square around the tap, mapped from the view to the sensor's -1000..1000.
     */
    public void focusAt(float x, float y, int viewWidth, int viewHeight) {
        if (camera == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Maps 0..width onto -1000..1000: a tap at x 540 in a 1080-wide view gives 0.
        int cx = (int) (x / viewWidth * 2000 - 1000);
        int cy = (int) (y / viewHeight * 2000 - 1000);
        int half = 100;
        // A 200-unit square clipped at the edges. Example: a tap at the top centre gives (-100,
        // -1000, 100, -900).
        Rect area = new Rect(Math.max(-1000, cx - half), Math.max(-1000, cy - half),
                Math.min(1000, cx + half), Math.min(1000, cy + half));
        camera.autoFocus(handler, area, (focused, proxy) -> Log.d(TAG, "focus " + area + " " + focused));
    }
}
