/*
 * Drives a camera through CameraAgent on a private handler thread. NV21 preview frames are turned
 * into upright RGB and given to a VideoRenderer, whose processFrame runs them through applyEffect
 * and writes the result back into the same array. Recording is a flag handshake with the renderer:
 * onRecordStart sets encodeRequested, onRecordStop sets frameEnded, and the renderer returns the
 * file as message 1001. Pictures also pass through applyEffect, then are rotated and saved.
 * Subclasses supply applyTemplate and applyEffect.
 */
package com.evvinix.scamera.magicui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.aiworks.yuvUtil.YuvEncodeJni;
import com.android.ex.camera2.portability.CameraAgent;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.ImageUtils;
import com.evvinix.scamera.magicui.videoswap.VideoRenderer;

import java.io.File;
import java.io.IOException;

/**
 * The template camera of RecordBaseActivity with an effect engine: camera frames go through
 * applyEffect on their way to the GL preview; a tap saves the current picture with the effect,
 * a long press records the effect preview, and either result opens the save screen.
 */
public abstract class EffectCameraActivity extends RecordBaseActivity implements CameraAgent.CameraOpenCallback {
    public CameraAgent cameraAgent = new CameraAgent();
    public CameraAgent.CameraProxy camera;
    /**
     * The switch button toggles this between 1 and 0; 1 gives 270-degree rotation and anything
     * else 90.
     */
    public int cameraId = 1;
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    public VideoRenderer renderer;
    public long recordStart;
    /**
     * Set by onRecordStop and read when message 1001 arrives.
     */
    public boolean recordTooShort;

    /**
     * Loads the unzipped template at dir into the effect engine; false when it holds no effect.
     */
    public abstract boolean applyTemplate(String dir);

    public abstract Bitmap applyEffect(Bitmap frame);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraThread = new HandlerThread("effect-camera");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        renderer = new VideoRenderer(surfaceView) {
            @Override
            public void processFrame(byte[] frame) {
                // frame is 3 bytes per RGB pixel; it becomes a bitmap, goes through the effect,
                // and is copied back in place.
                Bitmap bitmap = toBitmap(frame, videoWidth, videoHeight);
                Bitmap effect = applyEffect(bitmap);
                // Only a different bitmap is copied back; if the input bitmap is returned, frame
                // is left as it was.
                if (effect != bitmap) {
                    toRgb(effect, frame);
                }
            }
        };
        surfaceView.setRenderer(renderer);
        initCaptureView();
        switchButton.setOnClickListener(v -> {
            // Toggles between 1 and 0, then reopens through onPermissionsGranted, which opens only
            // when camera is null.
            cameraId ^= 1;
            closeCamera();
            onPermissionsGranted();
        });
        viewModel.loadTemplates(faceId, null, title);
        // RecordBaseActivity opens the camera only after it had to ask for permissions.
        if (getMissingPermissions().isEmpty()) {
            onPermissionsGranted();
        }
    }

    @Override
    public void onPermissionsGranted() {
        // This guard keeps a repeated call from opening a second camera.
        if (camera == null) {
            cameraAgent.openCamera(cameraHandler, cameraId, this);
        }
    }

    @Override
    public void onCameraOpened(CameraAgent.CameraProxy camera) {
        this.camera = camera;
        // Preview frames arrive on cameraHandler's thread, not on the UI thread.
        camera.setPreviewDataCallback(cameraHandler, this::onPreviewFrame);
        camera.startPreview();
    }

    @Override
    public void onDeviceOpenFailure(int cameraId, String info) {
        // This callback comes off the UI thread, so the toast is posted to it.
        runOnUiThread(() -> Toast.makeText(this, info, Toast.LENGTH_LONG).show());
    }

    /**
     * The NV21 frame, turned upright, becomes the renderer's next frame.
     */
    public void onPreviewFrame(byte[] data, CameraAgent.CameraProxy camera) {
        int width = camera.getPreviewSize().getWidth();
        int height = camera.getPreviewSize().getHeight();
        // The 270 or 90 rotation swaps the sides, so a 1280x720 preview becomes a 720x1280 frame;
        // that is why setSize takes height first.
        byte[] rgb = YuvEncodeJni.getInstance().Yuv2Rgb(data, ImageFormat.NV21, width, height, cameraId == 1 ? 270 : 90);
        renderer.setSize(height, width, surfaceView.getWidth(), surfaceView.getHeight());
        // The array is handed over under renderer.frameLock, and a newer frame replaces one that
        // has not yet been drawn.
        synchronized (renderer.frameLock) {
            renderer.frameData = rgb;
        }
    }

    /**
     * A tap: the camera's picture, upright and with the effect, is saved and shown on the save
     * screen.
     */
    @Override
    public void markTakingPicture() {
        // super runs even when no camera is open.
        super.markTakingPicture();
        if (camera == null) {
            return;
        }
        camera.takePicture(cameraHandler, (jpeg, cam) -> {
            // The effect is applied on cameraHandler's thread to the JPEG as decoded, before
            // rotation.
            Bitmap picture = applyEffect(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
            Matrix matrix = new Matrix();
            // Uses the same rotation as the preview frames, 270 for cameraId 1 and 90 otherwise;
            // createBitmap applies it with filtering.
            matrix.postRotate(cameraId == 1 ? 270 : 90);
            try {
                File file = ImageUtils.saveBitmap(Bitmap.createBitmap(picture, 0, 0, picture.getWidth(),
                        picture.getHeight(), matrix, true));
                // openSaveActivity has to run on the UI thread.
                runOnUiThread(() -> openSaveActivity(file.getPath()));
            } catch (IOException e) {
                // On a save failure only a log line is written and no screen opens.
                Log.e(TAG, "save picture", e);
            }
        });
    }

    /**
     * A long press: the renderer records the preview until onRecordStop.
     */
    @Override
    public void onRecordStart() {
        recordStart = System.currentTimeMillis();
        // Under the renderer's monitor, frameEnded is cleared before encodeRequested is set.
        synchronized (renderer) {
            renderer.frameEnded.set(false);
            renderer.encodeRequested = true;
        }
    }

    /**
     * The press ended: the renderer finishes the file and sends it as message 1001; a record
     * under a second is dropped.
     */
    @Override
    public void onRecordStop() {
        // Measured from onRecordStart; a press of 800 ms gives true, and handleMessage then
        // deletes the file.
        recordTooShort = System.currentTimeMillis() - recordStart < 1000;
        renderer.frameEnded.set(true);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Ignored once the activity is finishing, so a late file opens no screen.
        if (msg.what == 1001 && !isFinishing()) {
            if (recordTooShort) {
                FileUtil.deleteFile((String) msg.obj);
            } else {
                openSaveActivity((String) msg.obj);
            }
        }
    }

    /**
     * path is the downloaded zip when local is true (it is unzipped to the folder
     * CommonViewModel checks), else the template's folder.
     */
    @Override
    public void openTemplate(String path, TemplateBean templateBean, boolean local) {
        String dir = path;
        if (local && templateBean != null) {
            // The folder under the cache dir is the feature title, then the template title.
            String relative = title + File.separator + templateBean.getTitle();
            FileUtil.unzip(path, relative);
            // The zip is deleted after unzipping, and the bean records dir as its local copy
            // before the list is refreshed.
            FileUtil.deleteFile(path);
            dir = new File(getCacheDir(), relative).getPath();
            templateBean.setLocalExist(true);
            templateBean.setLocalPath(dir);
            adapter.notifyDataSetChanged();
        }
        if (!applyTemplate(dir)) {
            // Shown when applyTemplate returns false.
            Toast.makeText(this, "模板加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void closeCamera() {
        if (camera != null) {
            cameraAgent.closeCamera(camera);
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeCamera();
        // quitSafely lets callbacks already queued on the camera thread run before it ends.
        cameraThread.quitSafely();
    }

    /**
     * Packs 3-byte RGB into opaque ARGB, and rgb needs width*height*3 bytes; & 0xff stops sign
     * extension, so bytes 10,20,30 give 0xff0a141e.
     */
    public static Bitmap toBitmap(byte[] rgb, int width, int height) {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = 0xff000000 | (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8 | (rgb[i * 3 + 2] & 0xff);
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The inverse of toBitmap with alpha dropped; the byte cast keeps the low 8 bits of each
     * shift, and rgb needs width*height*3 bytes.
     */
    public static void toRgb(Bitmap bitmap, byte[] rgb) {
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < argb.length; i++) {
            rgb[i * 3] = (byte) (argb[i] >> 16);
            rgb[i * 3 + 1] = (byte) (argb[i] >> 8);
            rgb[i * 3 + 2] = (byte) argb[i];
        }
    }
}
