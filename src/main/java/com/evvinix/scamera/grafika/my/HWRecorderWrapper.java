/*
 * startRecording creates a handler thread and posts setup to it: the encoder, an EGL window
 * surface on the encoder's input surface, a 2D texture program, then the audio thread. All GL and
 * encoder calls therefore run in posting order on that one thread. frameAvailable posts one draw,
 * swap and drain per frame. stopRecording clears the volatile recording flag, which ends the audio
 * loop and stops new frames, and posts teardown behind any frames already queued before quitting
 * the thread.
 */
package com.evvinix.scamera.grafika.my;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Records a GL texture and the microphone into an MP4 through HWEncorder. Frames are drawn on the
 * recorder's own thread into the encoder's input surface, with an EGL context shared with the
 * caller's; PCM is read on an audio thread. Without a microphone silence is encoded, because
 * HWEncorder starts its muxer only when both tracks exist.
 */
public class HWRecorderWrapper {
    public static final String TAG = "HWRecorderWrapper";
    public static final int SAMPLE_RATE = 44100;
    /**
     * 2048 bytes of 16-bit mono PCM is 1024 samples, about 23 ms at 44100 Hz.
     */
    public static final int AUDIO_CHUNK = 2048;
    /**
     * The EGL_RECORDABLE_ANDROID attribute asks for a config whose surfaces a video encoder can
     * take frames from.
     */
    public static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public HWEncorder encoder = new HWEncorder();
    public HandlerThread thread;
    public Handler handler;
    public Thread audioThread;
    public volatile boolean recording;
    public EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    public TextureProgram program;
    /**
     * This is the encoder's frame size, and also the viewport for every frame drawn.
     */
    public int width, height;
    /**
     * Runs on the recorder thread once the file is complete.
     */
    public Runnable stopListener;

    /**
     * Synchronized with stopRecording so that the flag and the thread fields change together; a
     * call while already recording is ignored.
     */
    public synchronized void startRecording(EGLContext sharedContext, int width, int height, String path) {
        if (recording) {
            return;
        }
        recording = true;
        this.width = width;
        this.height = height;
        thread = new HandlerThread("hw-recorder");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(() -> {
            // COLOR_FormatSurface makes the encoder take frames from an input Surface rather than
            // from buffers; setUpEgl then wraps that surface.
            encoder.initialize(width, height, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
                    width * height * 4, SAMPLE_RATE, 1, path);
            // setUpEgl reads encoder.getInputSurface, so it has to come after initialize.
            setUpEgl(sharedContext);
            program = new TextureProgram(false);
            // The audio thread starts last, once the encoder has been initialized.
            audioThread = new Thread(this::recordAudio, "hw-recorder-audio");
            audioThread.start();
        });
    }

    /**
     * Draws the texture as the next video frame; timestampNs as given by SurfaceTexture.
     */
    public void frameAvailable(int textureId, long timestampNs) {
        if (!recording) {
            return;
        }
        // A frame posted after teardown, whose recording check passed just before stopRecording,
        // finds NO_SURFACE and is skipped.
        handler.post(() -> {
            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                return;
            }
            // The texture belongs to the caller's context; it can be drawn here because eglContext
            // shares with that context.
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            GLES20.glViewport(0, 0, width, height);
            // IDENTITY leaves the texture coordinates unchanged, so the texture fills the frame as
            // it is.
            program.draw(textureId, TextureProgram.IDENTITY);
            // Stamps the frame with the source time rather than the drawing time; this must happen
            // before the swap that submits the frame.
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timestampNs);
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
            try {
                encoder.drainVideo();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /**
     * Safe to call more than once and before anything was recorded.
     */
    public synchronized void stopRecording() {
        if (!recording) {
            return;
        }
        // Clearing the flag first ends the audio loop and makes later frameAvailable calls return
        // before the teardown is queued.
        recording = false;
        handler.post(() -> {
            try {
                if (audioThread != null) {
                    // Waits at most one second for the audio loop's last encodeAudio before the
                    // encoder is released.
                    audioThread.join(1000);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            try {
                encoder.release();
            } catch (IllegalStateException e) {
                // a muxer that got no sample, or an encoder in an error state, cannot be stopped
                Log.w(TAG, "nothing recorded", e);
            }
            // The null and NO_DISPLAY checks let teardown run even when setup did not get that
            // far.
            if (program != null) {
                program.release();
            }
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                // The surface and context are made not current before they are destroyed.
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                EGL14.eglDestroyContext(eglDisplay, eglContext);
                EGL14.eglTerminate(eglDisplay);
            }
            // Resetting this makes any frame still queued after teardown return early.
            eglSurface = EGL14.EGL_NO_SURFACE;
            if (stopListener != null) {
                stopListener.run();
            }
        });
        // quitSafely lets the teardown already posted run before the looper exits.
        thread.quitSafely();
    }

    /**
     * Runs on the recorder thread and leaves the new context current there for every later draw.
     */
    public void setUpEgl(EGLContext sharedContext) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor versions go into version[0] and version[1].
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for a single config that is 8-bit RGBA, ES 2 renderable and recordable, and uses
        // configs[0].
        EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0);
        // Passing sharedContext as the share context lets this context sample textures the caller
        // created.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // Each eglSwapBuffers on this surface hands one frame to the encoder.
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], encoder.getInputSurface(),
                new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    public void recordAudio() {
        AudioRecord audioRecord = null;
        try {
            // The buffer is the device minimum or four chunks (8192 bytes), whichever is larger.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), AUDIO_CHUNK * 4));
            // A construction that fails without throwing is caught by this state check; either
            // failure path leaves audioRecord null, which selects silence.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();
            } else {
                audioRecord.release();
                audioRecord = null;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no microphone, recording silence", e);
            audioRecord = null;
        }
        byte[] chunk = new byte[AUDIO_CHUNK];
        try {
            while (recording) {
                if (audioRecord != null) {
                    int read = audioRecord.read(chunk, 0, chunk.length);
                    // A failed or empty read encodes nothing and reads again while recording
                    // lasts.
                    if (read <= 0) {
                        continue;
                    }
                } else {
                    // a chunk of 16-bit mono samples lasts chunk / 2 / SAMPLE_RATE seconds
                    Thread.sleep(chunk.length * 1000L / 2 / SAMPLE_RATE);
                }
                encoder.encodeAudio(chunk);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            // The recorder is stopped and released on every exit, including interruption.
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }
        }
    }

    /**
     * A program drawing one texture (camera OES or 2D) over the whole viewport.
     */
    public static class TextureProgram {
        /**
         * Column-major 4x4 identity, for callers that have no texture transform.
         */
        public static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        public static final String VERTEX = "uniform mat4 uTexMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTexCoord;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "  gl_Position = aPosition;\n"
                + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                + "}\n";
        public static final String FRAGMENT_2D = "precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                + "}\n";
        public static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                + "}\n";
        /**
         * A four-vertex strip that covers clip space from -1 to 1; TEX_COORDS maps the same
         * corners to 0..1 in the same order.
         */
        public static final float[] POSITIONS = {-1, -1, 1, -1, -1, 1, 1, 1};
        public static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};

        public final int target;
        public int program;
        public FloatBuffer positions = floatBuffer(POSITIONS);
        public FloatBuffer texCoords = floatBuffer(TEX_COORDS);

        public TextureProgram(boolean oes) {
            // OES is for SurfaceTexture textures, which need samplerExternalOES; other textures
            // use GL_TEXTURE_2D.
            target = oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, oes ? FRAGMENT_OES : FRAGMENT_2D));
            GLES20.glLinkProgram(program);
        }

        public static int shader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }

        public static FloatBuffer floatBuffer(float[] values) {
            // A direct buffer in native order, which glVertexAttribPointer can read; resetting the
            // position makes GL read from the first value.
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values).position(0);
            return buffer;
        }

        /**
         * Needs a current GL context on the calling thread, and looks up uniform and attribute
         * locations on every call.
         */
        public void draw(int textureId, float[] texMatrix) {
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(target, textureId);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(position);
            GLES20.glDisableVertexAttribArray(texCoord);
            // Unbinds the texture so the target is left clear after drawing.
            GLES20.glBindTexture(target, 0);
        }

        public void release() {
            // The context that created the program has to be current here.
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
