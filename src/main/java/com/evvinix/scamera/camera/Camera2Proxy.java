/*
 * Opens the camera whose lens matches RecordBaseActivity2.cameraFacingId and streams it into the
 * SurfaceTexture given to setPreviewSurface, with every camera callback on a private handler
 * thread. Opening is asynchronous: onOpened calls startSession, which does nothing until both a
 * device and a preview texture exist, so the texture has to be set before the camera opens.
 * Recording swaps sessions. startRecord prepares a MediaRecorder, closes the preview-only session
 * and builds one that also feeds the recorder, which starts once that session is configured.
 * stopRecord frees the recorder and restores a preview-only session.
 */
package com.evvinix.scamera.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.scamera.magicui.RecordBaseActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera2 preview into a SurfaceTexture, facing from RecordBaseActivity2.cameraFacingId (1 front,
 * 0 back), and clip recording through MediaRecorder. Without a camera it only logs.
 */
public class Camera2Proxy {
    public static final String TAG = "Camera2Proxy";
    public CameraManager cameraManager;
    public CameraDevice cameraDevice;
    public CameraCaptureSession session;
    public SurfaceTexture previewTexture;
    /**
     * These larger-side-first defaults hold until setPreviewSize replaces them, and they size both
     * the preview buffer and the recorded video.
     */
    public int previewWidth = 1280, previewHeight = 720;
    public HandlerThread thread;
    public Handler handler;
    public MediaRecorder mediaRecorder;
    public String videoPath;

    public Camera2Proxy(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The camera and session callbacks run on this looper, so the fields they set are written
        // off the caller's thread.
        thread = new HandlerThread("camera2");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void setPreviewSurface(SurfaceTexture texture) {
        previewTexture = texture;
    }

    /**
     * Reopens the camera of the current facing with this preview size.
     */
    public void setPreviewSize(int width, int height) {
        // The larger side always becomes the width, so a 720x1280 portrait view gives 1280x720.
        previewWidth = Math.max(width, height);
        previewHeight = Math.min(width, height);
        // Closing first means the reopened device builds a new session that picks up the new size
        // in setDefaultBufferSize.
        releaseCamera();
        openCamera();
    }

    @SuppressLint("MissingPermission")
    public void openCamera() {
        int facing = RecordBaseActivity2.cameraFacingId == 1
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Integer lens = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // The first camera whose lens matches is opened, and the loop returns right after,
                // so later matches are ignored.
                if (lens != null && lens == facing) {
                    cameraManager.openCamera(id, new CameraDevice.StateCallback() {
                        @Override
                        public void onOpened(CameraDevice camera) {
                            cameraDevice = camera;
                            // Starts the preview as soon as the device opens; with no preview
                            // texture set yet, startSession returns without effect.
                            startSession(null);
                        }

                        @Override
                        public void onDisconnected(CameraDevice camera) {
                            camera.close();
                            cameraDevice = null;
                        }

                        @Override
                        public void onError(CameraDevice camera, int error) {
                            Log.e(TAG, "camera error " + error);
                            camera.close();
                            cameraDevice = null;
                        }
                    }, handler);
                    return;
                }
            }
            Log.w(TAG, "no camera facing " + facing);
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "openCamera", e);
        }
    }

    /**
     * A repeating request to the preview, and to the recorder's surface when one is given.
     */
    public void startSession(Surface recordSurface) {
        if (cameraDevice == null || previewTexture == null) {
            return;
        }
        // The camera's output size follows the surface, so the buffer size has to be set before
        // the Surface is made from the texture.
        previewTexture.setDefaultBufferSize(previewWidth, previewHeight);
        List<Surface> surfaces = new ArrayList<>();
        surfaces.add(new Surface(previewTexture));
        if (recordSurface != null) {
            surfaces.add(recordSurface);
        }
        try {
            // The callback reuses this same list, so every surface in the session also becomes a
            // target of the repeating request.
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    session = captureSession;
                    try {
                        // TEMPLATE_RECORD is used when a recorder surface is in the session, and
                        // TEMPLATE_PREVIEW otherwise.
                        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(recordSurface != null
                                ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
                        for (Surface surface : surfaces) {
                            builder.addTarget(surface);
                        }
                        captureSession.setRepeatingRequest(builder.build(), null, handler);
                        // MediaRecorder.start waits until the session feeding its surface is
                        // configured and repeating.
                        if (mediaRecorder != null) {
                            mediaRecorder.start();
                        }
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.e(TAG, "preview", e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    Log.e(TAG, "session failed");
                }
            }, handler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "createCaptureSession", e);
        }
    }

    /**
     * Starts recording a clip of the camera into videoPath; stopRecord ends it.
     */
    public void startRecord() {
        if (cameraDevice == null) {
            return;
        }
        // Every recording gets a new output file, and its path is kept for stopRecord to return.
        videoPath = FileUtil.createSaveFile().getPath();
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: video source, then output format, then file, rate, size
        // and encoder, and prepare last.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath);
        // Four bits per pixel per second, for example 1280*720*4 = 3,686,400 bit/s.
        mediaRecorder.setVideoEncodingBitRate(previewWidth * previewHeight * 4);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(previewWidth, previewHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Facing 1 gets a 270-degree tag and any other facing 90; only the file's orientation hint
        // is set, not the frames.
        mediaRecorder.setOrientationHint(RecordBaseActivity2.cameraFacingId == 1 ? 270 : 90);
        try {
            mediaRecorder.prepare();
            // A session's surfaces are fixed, so the preview-only session is closed and replaced
            // by one that also targets the recorder.
            closeSession();
            startSession(mediaRecorder.getSurface());
        } catch (Exception e) {
            Log.e(TAG, "record", e);
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * The recorded clip's path, or null when nothing was recorded.
     */
    public String stopRecord() {
        if (mediaRecorder == null) {
            return null;
        }
        String path = videoPath;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was written, as with
            // a very short clip; the path is then reported as null.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "clip too short", e);
            path = null;
        }
        // The recorder is freed either way, and the session is rebuilt preview-only so the preview
        // keeps running.
        mediaRecorder.release();
        mediaRecorder = null;
        closeSession();
        startSession(null);
        return path;
    }

    public void closeSession() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    public void releaseCamera() {
        // The session is closed before the device it belongs to.
        closeSession();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }
}
