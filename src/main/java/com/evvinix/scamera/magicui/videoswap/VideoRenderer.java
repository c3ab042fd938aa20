/*
 * Draws RGB frames on a GLSurfaceView and, while recording is requested, also encodes them into an
 * MP4 file. A producer thread puts the newest frame in frameData under frameLock. onDrawFrame on
 * the GL thread takes it, lets processFrame change it in place, passes it to encodeFrame when
 * encodeRequested is set, uploads it as a texture and draws it flipped. setFaceImage turns
 * recording on, and once frameEnded is seen, finishEncode closes the stream, adds any audio and
 * posts the file path. setSize must run before frames arrive, or every frame fails the size check.
 */
package com.evvinix.scamera.magicui.videoswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.util.Log;

import com.aw.effect.faceswap.RealTimeManager;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.scamera.grafika.my.HWRecorderWrapper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the RGB frames put in frameData (decoded video of VideoSwapFaceActivity, or a camera's
 * preview). Each frame goes through processFrame (the real-time face swap once a face is set);
 * while encodeRequested, frames go into an H.264 encoder, and once frameEnded the file is muxed
 * with the activity's extracted .aac, if any, and its path sent as message 1001.
 */
public class VideoRenderer implements GLSurfaceView.Renderer {
    public static final String TAG = "VideoRenderer";
    // Flips t, so texture row 0 (the image's top row) is drawn at the top.
    public static final float[] FLIP = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};

    public final GLSurfaceView view;
    public RealTimeManager realTimeManager;
    /**
     * Set only by onSurfaceCreated; onDrawFrame draws nothing until the program and texture exist.
     */
    public boolean initialized;
    public boolean released;
    public int videoWidth, videoHeight;
    public int viewWidth, viewHeight;
    /**
     * Atomic because the decode thread sets it while the GL thread reads it.
     */
    public final AtomicBoolean frameEnded = new AtomicBoolean(false);
    public final Object frameLock = new Object();
    /**
     * Holds only the newest frame; the GL thread sets it back to null when it takes the frame.
     */
    public byte[] frameData;

    public HWRecorderWrapper.TextureProgram program;
    public int textureId;

    /**
     * Set by setFaceImage and cleared by finishEncode; while it is true, every drawn frame is
     * encoded.
     */
    public boolean encodeRequested;
    public MediaCodec encoder;
    public MediaMuxer muxer;
    public MediaExtractor audioExtractor;
    /**
     * -1 means no track has been added to the muxer yet.
     */
    public int videoTrack = -1, audioTrack = -1;
    /**
     * Counts the frames queued to the encoder and sets their timestamps.
     */
    public int frameCount;
    public String savePath;

    public VideoRenderer(GLSurfaceView view) {
        this.view = view;
    }

    public void initRealTimeManager(Context context) {
        realTimeManager = new RealTimeManager(context);
        // Clears released as well, so onDrawFrame starts drawing again with the new manager.
        released = false;
    }

    public void setSize(int videoW, int videoH, int viewW, int viewH) {
        videoWidth = videoW;
        videoHeight = videoH;
        viewWidth = viewW;
        viewHeight = viewH;
    }

    /**
     * Runs on the decode thread before the full decode: later frames are swapped with this face
     * and recorded.
     */
    public void setFaceImage(String path) {
        // Decoded outside the lock, so the GL thread isn't held up while the image loads.
        Bitmap face = ImgUtils.decodeBitmap(path);
        // Same lock as the processing block in onDrawFrame, so the mask and the recording flag
        // change between frames, never partway through one.
        synchronized (this) {
            if (realTimeManager != null) {
                realTimeManager.setMaskModel(face);
            }
            // Resets the flag so a true left over from an earlier pass doesn't finish the new
            // recording right after its first frame.
            frameEnded.set(false);
            encodeRequested = true;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = new HWRecorderWrapper.TextureProgram(false);
        int[] textures = new int[1];
        // One texture is made here and refilled with every new frame.
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Linear filtering smooths the scaling from video size to view size; clamping keeps the
        // edges from wrapping.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        initialized = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The last caller wins between this and setSize.
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (released || !initialized) {
            return;
        }
        // Read before the frame is taken, so when it is true, the frame still waiting in frameData
        // is encoded before finishEncode closes the stream.
        boolean ended = frameEnded.get();
        byte[] frame;
        synchronized (frameLock) {
            frame = frameData;
            // Cleared so each frame is processed and encoded once; a redraw with no new frame
            // shows the texture's last contents.
            frameData = null;
        }
        // Exactly 3 bytes per pixel is needed, e.g. 720x1280 needs 2,764,800 bytes; any other
        // length is neither drawn nor encoded.
        if (frame != null && videoWidth > 0 && frame.length == videoWidth * videoHeight * 3) {
            synchronized (this) {
                processFrame(frame);
                if (encodeRequested) {
                    encodeFrame(frame);
                }
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // RGB rows are width*3 bytes long and need not be a multiple of 4, e.g. width 5 gives
            // 15-byte rows, so rows must be unpacked with alignment 1.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, videoWidth, videoHeight, 0,
                    GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame));
        }
        // Requiring an encoder means a finish happens only after at least one frame was encoded;
        // otherwise ended just stays set.
        if (ended && encoder != null) {
            finishEncode();
        }
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        program.draw(textureId, FLIP);
    }

    /**
     * Changes the RGB frame in place before it is drawn and recorded: the face swap once a face
     * is set.
     */
    public void processFrame(byte[] frame) {
        if (realTimeManager != null) {
            // Works on the array in place, so the drawn and the encoded frame both carry its
            // changes.
            realTimeManager.process(frame, videoWidth, videoHeight);
        }
    }

    /**
     * Feeds one RGB frame to the H.264 encoder as NV12 at 30 frames a second, starting the
     * encoder on the first frame.
     */
    public void encodeFrame(byte[] rgb) {
        try {
            // Set up on the first frame, using the size that setSize gave at that moment.
            if (encoder == null) {
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                // Four bits per pixel each second, e.g. 720x1280 gives 3,686,400 bits per second.
                format.setInteger(MediaFormat.KEY_BIT_RATE, videoWidth * videoHeight * 4);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                encoder.start();
                // The file is chosen now, but the muxer can't start until drain sees the encoder's
                // output format.
                savePath = FileUtil.createSaveFile().getPath();
                muxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                frameCount = 0;
            }
            // Waits up to 10 ms; with no free buffer, the frame is dropped and frameCount doesn't
            // move, so timestamps stay evenly spaced.
            int index = encoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                byte[] nv12 = toNv12(rgb, videoWidth, videoHeight);
                encoder.getInputBuffer(index).put(nv12);
                // Timestamps are in microseconds at 30 fps, e.g. frame 30 gets 1,000,000.
                encoder.queueInputBuffer(index, 0, nv12.length, frameCount++ * 1000000L / 30, 0);
            }
            drain(false);
        } catch (Exception e) {
            // A failure is only logged; the next frame tries again with whatever state remains.
            Log.e(TAG, "encode failed", e);
        }
    }

    /**
     * Ends the stream, copies the .aac samples into the file and hands the file to the activity.
     */
    public void finishEncode() {
        try {
            int index = encoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                // An empty buffer flagged end-of-stream, timed one frame after the last one
                // queued.
                encoder.queueInputBuffer(index, 0, 0, frameCount * 1000000L / 30, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            // Unlike during recording, this keeps polling until the encoder reports end-of-stream,
            // so every video sample is written before the audio.
            drain(true);
            if (audioTrack >= 0) {
                // Each audio sample must fit in 256 KB.
                ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // readSampleData returns -1 once the samples run out, which ends the copy.
                while ((info.size = audioExtractor.readSampleData(buffer, 0)) >= 0) {
                    info.presentationTimeUs = audioExtractor.getSampleTime();
                    info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                    muxer.writeSampleData(audioTrack, buffer, info);
                    audioExtractor.advance();
                }
            }
            // The message goes out only after stop has finished the file; a failure before it logs
            // instead and sends nothing.
            muxer.stop();
            // Message 1001 carries the finished file's path as obj.
            Message message = HandlerManager.getInstance().handler.obtainMessage(1001, savePath);
            HandlerManager.getInstance().handler.sendMessage(message);
        } catch (Exception e) {
            Log.e(TAG, "finish failed", e);
        } finally {
            // Runs even after a failure: everything is released and encodeRequested is cleared, so
            // no more frames are encoded until the next setFaceImage.
            encoder.release();
            encoder = null;
            muxer.release();
            muxer = null;
            if (audioExtractor != null) {
                audioExtractor.release();
                audioExtractor = null;
            }
            videoTrack = audioTrack = -1;
            encodeRequested = false;
        }
    }

    /**
     * Writes the encoder's ready output; the muxer starts once the video format is known, with
     * the activity's extracted .aac as the second track when there is one.
     */
    public void drain(boolean endOfStream) throws Exception {
        // Gives back one output buffer per pass and handles the format change and the try-again
        // signal in between.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    // While recording, it returns so the draw isn't held up waiting for output.
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format arrives once, before any output buffer. MediaMuxer needs every track
                // added before start, so the audio track is added here too.
                videoTrack = muxer.addTrack(encoder.getOutputFormat());
                // Audio is looked up only when the view sits in VideoSwapFaceActivity; any other
                // host gives a video-only file.
                String aac = view.getContext() instanceof VideoSwapFaceActivity
                        ? ((VideoSwapFaceActivity) view.getContext()).outputPath : null;
                // A missing or empty file has length 0 and also gives a video-only file.
                if (aac != null && new File(aac).length() > 0) {
                    audioExtractor = new MediaExtractor();
                    audioExtractor.setDataSource(aac);
                    audioExtractor.selectTrack(0);
                    audioTrack = muxer.addTrack(audioExtractor.getTrackFormat(0));
                }
                muxer.start();
            } else if (index >= 0) {
                // Codec config buffers are skipped, since the track format added at the format
                // change already carries them.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && videoTrack >= 0) {
                    muxer.writeSampleData(videoTrack, encoder.getOutputBuffer(index), info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Converts packed RGB to NV12 with BT.601 limited-range integer weights: the Y plane comes
     * first, then interleaved U,V pairs. For example, white gives Y 235 and U 128, and black gives
     * Y 16.
     */
    public static byte[] toNv12(byte[] rgb, int width, int height) {
        // 1.5 bytes per pixel: width*height luma bytes, plus one U,V pair for each 2x2 block.
        byte[] yuv = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 3;
                int r = rgb[i] & 0xff, g = rgb[i + 1] & 0xff, b = rgb[i + 2] & 0xff;
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Each 2x2 block's chroma is taken from its top-left pixel only.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // The pair's offset: e.g. in a 4x2 frame the luma takes bytes 0 to 7, and the
                    // pair for x=2, y=0 starts at 8+0+2=10.
                    int uv = width * height + (y / 2) * width + x;
                    yuv[uv] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv + 1] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }
}
