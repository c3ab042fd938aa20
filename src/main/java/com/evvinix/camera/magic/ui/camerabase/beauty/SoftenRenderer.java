/*
 * Work is split across three threads: the GL thread draws each frame, a HandlerThread writes the
 * JPEGs, and mainHandler receives the new SurfaceTexture. Each frame, onDrawFrame latches the
 * camera image, draws it upright into an offscreen texture the size of the beauty frame and reads
 * its pixels into the frame's input buffer. beautify then fills the output buffer, which is
 * uploaded back into that texture and drawn to the screen. captureFrame and record take their data
 * from there. Nothing is drawn until setPreviewSize has created a beauty frame.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.aiworks.android.AwSoftenBeautyApi;
import com.evvinix.scamera.awsoften.SoftenBeautyFrame;
import com.evvinix.scamera.grafika.my.HWRecorderWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera upright into a frame buffer, reads it back, runs the beauty engine on it with
 * the levels and the face landmarks, shows the result, and on request saves it as a JPEG or
 * records it into an MP4.
 */
public class SoftenRenderer implements GLSurfaceView.Renderer {
    public static final String TAG = "SoftenRenderer";

    public SoftenBeautyActivity activity;
    public SoftenBeautyActivity.MainHandler mainHandler;
    /**
     * Writes files off the GL thread.
     */
    public Handler renderHandler;
    public SurfaceTexture surfaceTexture;
    public int textureId = -1;
    public int[] frameBuffers = new int[1];
    public int[] frameBufferTextures = new int[1];
    /**
     * Size of the offscreen texture; onDrawFrame rebuilds the texture whenever this differs from
     * the beauty frame's size.
     */
    public int frameBufferWidth, frameBufferHeight;
    public HWRecorderWrapper.TextureProgram cameraProgram;
    public HWRecorderWrapper.TextureProgram screenProgram;
    public float[] texMatrix = new float[16];
    public float[] drawMatrix = new float[16];
    public boolean released;
    public ByteBuffer pixelBuffer;
    /**
     * Volatile so the GL thread sees a frame swapped in by setPreviewSize. Every access to a
     * frame's buffers or handle locks on that frame.
     */
    public volatile SoftenBeautyFrame beautyFrame;
    /**
     * smooth, whiten, slim face, big eye, all: 0..1.
     */
    public float[] beautyLevels = new float[5];
    public int previewWidth, previewHeight;
    public int surfaceWidth, surfaceHeight;
    public int preferredPreviewSize;
    /**
     * false: save the next frame as a still.
     */
    public volatile boolean videoMode = true;
    public volatile boolean recording;
    public HWRecorderWrapper recorder;
    /**
     * 0 idle, 1 recording, 2 stopped.
     */
    public int recorderState;
    public OnOutputListener outputListener;

    public interface OnOutputListener {
        void onOutput(File file);
    }

    public SoftenRenderer(SoftenBeautyActivity activity, SoftenBeautyActivity.MainHandler mainHandler) {
        this.activity = activity;
        this.mainHandler = mainHandler;
        HandlerThread thread = new HandlerThread("soften-render");
        thread.start();
        renderHandler = new Handler(thread.getLooper());
    }

    public void setBeautyLevel(int index, float level) {
        beautyLevels[index] = level;
    }

    /**
     * The camera's landscape size; the beauty frame is that size turned upright.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        SoftenBeautyFrame frame = beautyFrame;
        // Width and height swap because the frame is upright: a 1280x720 preview needs a 720x1280
        // frame. An unchanged size keeps the old frame.
        if (frame == null || frame.width != height || frame.height != width) {
            beautyFrame = new SoftenBeautyFrame(height, width);
            if (frame != null) {
                // The handle is released under the old frame's lock and marked -1. A draw still
                // holding the old frame then skips processing instead of using a freed handle.
                synchronized (frame) {
                    AwSoftenBeautyApi.release(frame.handle);
                    frame.handle = -1;
                }
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Camera images arrive through this external OES texture, which the SurfaceTexture below
        // wraps.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        cameraProgram = new HWRecorderWrapper.TextureProgram(true);
        screenProgram = new HWRecorderWrapper.TextureProgram(false);
        // A new surface means a new GL context, so zeroing the width forces the next draw to
        // rebuild the offscreen buffer.
        frameBufferWidth = 0;
        released = false;
        // Message 0 carries the new SurfaceTexture to the main thread.
        mainHandler.obtainMessage(0, surfaceTexture).sendToTarget();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // Takes the larger side: 2340 for a 1080x2340 surface, so portrait and landscape give the
        // same value.
        preferredPreviewSize = Math.max(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        SoftenBeautyFrame frame = beautyFrame;
        if (released || surfaceTexture == null || frame == null) {
            return;
        }
        // updateTexImage latches the newest camera image, and the transform matrix must be read
        // after it so it belongs to that image.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        if (frameBufferWidth != frame.width || frameBufferHeight != frame.height) {
            createFrameBuffer(frame.width, frame.height);
        }
        // camera -> frame buffer, turned upright (and mirrored for the front camera)
        float[] upright = new float[16];
        Matrix.setIdentityM(upright, 0);
        // The turn and the mirror are applied around the texture centre (0.5, 0.5). The angle
        // comes from getRotation(0): 270 for the front camera, 90 for the back.
        Matrix.translateM(upright, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(upright, 0, activity.cameraEngine.getRotation(0), 0, 0, 1);
        if (activity.cameraEngine.cameraId == 1) {
            Matrix.scaleM(upright, 0, -1, 1, 1);
        }
        Matrix.translateM(upright, 0, -0.5f, -0.5f, 0);
        // texMatrix times upright applies the upright turn to the texture coordinates before the
        // SurfaceTexture transform.
        Matrix.multiplyMM(drawMatrix, 0, texMatrix, 0, upright, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glViewport(0, 0, frame.width, frame.height);
        cameraProgram.draw(textureId, drawMatrix);
        // Reads width*height*4 bytes of RGBA, for example 3,686,400 bytes for a 720x1280 frame.
        // The lock matches every other access to the frame.
        synchronized (frame) {
            ((Buffer) frame.inputBuffer).rewind();
            GLES20.glReadPixels(0, 0, frame.width, frame.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame.inputBuffer);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        beautify(frame);
        // the result replaces the frame buffer's content and goes to the screen (and recorder)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[0]);
        synchronized (frame) {
            ((Buffer) frame.outputBuffer).rewind();
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, frame.width, frame.height,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame.outputBuffer);
        }
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        screenProgram.draw(frameBufferTextures[0], HWRecorderWrapper.TextureProgram.IDENTITY);
        if (!videoMode) {
            captureFrame(frame);
        }
        record(frame, surfaceTexture.getTimestamp());
    }

    public void createFrameBuffer(int width, int height) {
        // An id of 0 means no framebuffer exists yet; otherwise the old framebuffer and texture
        // are deleted before new ones are made.
        if (frameBuffers[0] != 0) {
            GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
            GLES20.glDeleteTextures(1, frameBufferTextures, 0);
        }
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glGenTextures(1, frameBufferTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameBufferTextures[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        frameBufferWidth = width;
        frameBufferHeight = height;
    }

    /**
     * Input buffer -> output buffer through the engine, with the landmarks when a face is seen.
     */
    public void beautify(SoftenBeautyFrame frame) {
        synchronized (frame) {
            // A released handle (-1) skips the engine and leaves the output buffer unchanged.
            // Landmarks are passed only when hasFace is set.
            if (frame.handle >= 0) {
                AwSoftenBeautyApi.process(frame.handle, frame.inputBuffer, frame.outputBuffer, beautyLevels,
                        frame.hasFace ? frame.landmarks : null);
            }
        }
    }

    /**
     * Copies the output and saves it as a JPEG on the render handler.
     */
    public void captureFrame(SoftenBeautyFrame frame) {
        // Reset first, so that one request saves exactly one frame.
        videoMode = true;
        int width = frame.width, height = frame.height;
        // Four bytes per pixel, so 720x1280 needs 3,686,400 bytes; a change of size allocates a
        // new buffer.
        if (pixelBuffer == null || pixelBuffer.capacity() != width * height * 4) {
            pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
        }
        ByteBuffer pixels = pixelBuffer;
        synchronized (frame) {
            // duplicate has its own position, so rewinding it leaves the output buffer's position
            // alone.
            ByteBuffer output = frame.outputBuffer.duplicate();
            ((Buffer) output).rewind();
            ((Buffer) pixels).clear();
            pixels.put(output);
        }
        // saveJpeg reads by absolute index, so the position left behind by put does not matter.
        renderHandler.post(() -> saveJpeg(pixels, width, height));
    }

    public void saveJpeg(ByteBuffer pixels, int width, int height) {
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // GL rows run bottom-up
                int i = ((height - 1 - y) * width + x) * 4;
                // Bitmap row y reads GL row height-1-y, so row 0 of a 1280-high frame reads GL row
                // 1279. RGBA bytes become an opaque ARGB int with the alpha byte ignored: bytes 10
                // 20 30 xx (hex) give 0xff102030.
                colors[y * width + x] = 0xff000000 | (pixels.get(i) & 0xff) << 16
                        | (pixels.get(i + 1) & 0xff) << 8 | (pixels.get(i + 2) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(activity.getCacheDir(), "soften_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + file, e);
            // A failed write logs the error and returns, so the listener is not told.
            return;
        }
        // The listener runs on the render thread, not the main thread.
        if (outputListener != null) {
            outputListener.onOutput(file);
        }
    }

    /**
     * Starts the recorder when recording begins, feeds it every frame, stops it when recording
     * ends; the finished MP4 goes to the output listener.
     */
    public void record(SoftenBeautyFrame frame, long timestampNs) {
        // State 2 also counts as not recording, so starting again after a stop creates a new
        // recorder and a new file.
        if (recording && recorderState != 1) {
            File file = new File(activity.getCacheDir(), "soften_" + System.currentTimeMillis() + ".mp4");
            recorder = new HWRecorderWrapper();
            // The stop callback captures this recording's file, so each MP4 is reported once its
            // recorder stops.
            recorder.stopListener = () -> {
                if (outputListener != null) {
                    outputListener.onOutput(file);
                }
            };
            // Passing the current EGL context lets the recorder share the context that owns
            // frameBufferTextures[0]. This only works on the GL thread, where record runs.
            recorder.startRecording(EGL14.eglGetCurrentContext(), frame.width, frame.height, file.getPath());
            recorderState = 1;
        }
        if (recorderState == 1) {
            // The frame that starts a recording is also its first frame, because state 1 was set
            // just above.
            if (recording) {
                recorder.frameAvailable(frameBufferTextures[0], timestampNs);
            } else {
                recorder.stopRecording();
                // In state 2, later frames with recording off do nothing until recording is set
                // again.
                recorderState = 2;
            }
        }
    }
}
