/*
 * Records an MP4 file from two hardware encoders: an AVC video encoder whose input is the Surface
 * it creates, and an AAC audio encoder fed with raw byte arrays. initialize must succeed first,
 * because it builds both codecs, the muxer and the buffer-info objects that every other method
 * uses. Video is drained through drainVideo, and audio is queued and drained in encodeAudio; both
 * go through drainEncoder. drainEncoder adds each codec's track to the shared MediaMuxer when that
 * codec reports its output format, and starts the muxer once both tracks exist. Samples that
 * arrive before then wait on this object's monitor. release stops the codecs and releases
 * everything.
 */
package com.evvinix.scamera.grafika.my;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.nio.ByteBuffer;

public class HWEncorder {

    /**
     * Set true only as the last step of a successful initialize; encodeAudio logs an error instead
     * of encoding while it is false.
     */
    public boolean initialized = false;
    /**
     * Microseconds, as returned by nextPresentationTime.
     */
    public long lastPresentationTimeUs = 0;
    // video & audio encoder
    public MediaCodec videoCodec, audioCodec;
    public Surface inputSurface;
    // mp4 muxer
    public MediaMuxer muxer;
    /**
     * Written under the lock when the muxer starts; release reads it to decide whether stop may be
     * called.
     */
    public volatile boolean muxerStarted;
    /**
     * Each index stays -1 until its encoder reports an output format; the muxer starts only when
     * neither is -1.
     */
    public int videoTrackIndex, audioTrackIndex;
    public MediaCodec.BufferInfo videoBufferInfo, audioBufferInfo;

    /**
     * Walks the platform codec list in order and returns the first encoder listing the MIME type
     * (compared ignoring case), or null when none does.
     */
    public static MediaCodecInfo findEncoder(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }

        return null;
    }


    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Takes the monotonic clock in microseconds and never returns less than the previous result.
     * For example, with last = 5000 and now = 4990, us becomes 4990 + 10 = 5000, so timestamps can
     * repeat but never go backwards.
     */
    public long nextPresentationTime() {
        long us = System.nanoTime() / 1000L;
        if (us < lastPresentationTimeUs) {
            us += lastPresentationTimeUs - us;
        }

        lastPresentationTimeUs = us;
        return us;
    }

    /**
     * Frame rate is fixed at 30 and a key frame comes every 5 seconds; audio bit rate is fixed at
     * 128000. Any failure, checked or not, leaves initialized false and propagates unwrapped
     * through sneakyThrow.
     */
    public void initialize(int width, int height, int colorFormat, int videoBitRate, int audioSampleRate, int channelCount, String savePath) {
        try {
            if (findEncoder(MediaFormat.MIMETYPE_VIDEO_AVC) == null
                    || findEncoder(MediaFormat.MIMETYPE_AUDIO_AAC) == null) {
                throw new Exception("cannot find suitable codec");
            }

            // prepare video
            MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    width, height);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoBitRate);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec allows createInputSurface only after configure and before start, so this
            // order is required.
            inputSurface = videoCodec.createInputSurface();
            videoCodec.start();

            // prepare audio
            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                    audioSampleRate, channelCount);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioCodec.start();


            // create mp4 muxer
            File file = new File(savePath);
            // A stale file at savePath is removed first; if deletion fails this is only logged,
            // and the muxer still opens the same path.
            if (file.exists()) {
                if (!file.delete()) {
                    Log.w("abcde", "delete file failed");
                }
            }
            muxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxerStarted = false;
            // -1 marks "track not added yet"; drainEncoder relies on this to know when both tracks
            // are ready.
            videoTrackIndex = -1;
            audioTrackIndex = -1;
            videoBufferInfo = new MediaCodec.BufferInfo();
            audioBufferInfo = new MediaCodec.BufferInfo();

            initialized = true;
            Log.i("abcde", "Recorder initialized");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Video input arrives through inputSurface, so this only pulls encoded output into the muxer.
     */
    public void drainVideo() throws InterruptedException {
        drainEncoder(videoCodec, videoBufferInfo);
    }

    public void encodeAudio(byte[] input) throws InterruptedException {
        // This call also advances lastPresentationTimeUs, so the logged value is not the one
        // queued below.
        Log.v("abcde:time","pts"+nextPresentationTime());
        MediaCodec mediaCodec = audioCodec;
        MediaCodec.BufferInfo bufferInfo = audioBufferInfo;
        // Taken before the initialized check, so the timestamp advances even when nothing gets
        // queued.
        long presentationTime = nextPresentationTime();
        if (!initialized) {
            Log.e("abcde", "Recorder must be initialized!");
        } else if (mediaCodec != null) {
            // The timeout is in microseconds, so this waits at most 10 ms for a free input buffer.
            int inputIndex = mediaCodec.dequeueInputBuffer(10000);
            // no free input buffer within the timeout: skip queueing, still drain the output
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffers()[inputIndex];
                inputBuffer.clear();
                // ByteBuffer.put throws BufferOverflowException when input is longer than the
                // buffer's capacity, and that exception leaves encodeAudio.
                inputBuffer.put(input);
                mediaCodec.queueInputBuffer(inputIndex, 0, input.length, presentationTime, 0);
            }
            drainEncoder(mediaCodec, bufferInfo);
        }
    }

    // stops and releases both encoders and the muxer
    public final void release() {
        if (videoCodec != null) {
            videoCodec.stop();
            videoCodec.release();
            videoCodec = null;
        }

        if (audioCodec != null) {
            audioCodec.stop();
            audioCodec.release();
            audioCodec = null;
        }

        if (muxer != null) {
            // MediaMuxer.stop throws IllegalStateException if the muxer was never started, that
            // is, if both tracks were never added; such a muxer is only released.
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
    }

    /**
     * Pulls output until the codec has nothing for 10 ms. A format change registers a track; each
     * data buffer is written to the muxer and then returned to the codec.
     */
    public final void drainEncoder(MediaCodec mediaCodec, MediaCodec.BufferInfo bufferInfo) throws InterruptedException {
        final int timeout = 10000;
        int index, trackIndex;

        // Captured on entry; if the format change is seen inside this loop, the assignment there
        // updates the local as well.
        if (mediaCodec == videoCodec) {
            trackIndex = videoTrackIndex;
        } else {
            trackIndex = audioTrackIndex;
        }

        if (mediaCodec == null) {
            return;
        }

        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();

        while (true) {
            index = mediaCodec.dequeueOutputBuffer(bufferInfo, timeout);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = mediaCodec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // add "audio" or "video" track to media muxer and start it
                synchronized (this) {
                    // Holding the lock keeps addTrack, the both-tracks check and muxer.start from
                    // interleaving between the video and audio drains.
                    MediaFormat format = mediaCodec.getOutputFormat();
                    int mediaType = 0; // 1=VIDEO, 2=AUDIO
                    String mimeType = format.getString(MediaFormat.KEY_MIME);
                    if (mimeType.startsWith("video/")) {
                        mediaType = 1;
                    } else if (mimeType.startsWith("audio/")) {
                        mediaType = 2;
                    }

                    // A MIME type with neither prefix leaves mediaType at 0 and is treated as
                    // audio.
                    if (mediaType == 1) {
                        videoTrackIndex = trackIndex = muxer.addTrack(format);
                    } else {
                        audioTrackIndex = trackIndex = muxer.addTrack(format);
                    }

                    // start mp4 muxer when two tracks are all ready
                    if (videoTrackIndex != -1 && audioTrackIndex != -1) {
                        muxer.start();
                        muxerStarted = true;
                        // Wakes any drain blocked in wait() below so that it can write its pending
                        // sample.
                        this.notifyAll();
                        Log.i("abcde", "MediaMuxer has added all track, notifyAll");
                    }
                }
            } else if (index < 0) {
                // Other negative status codes are logged, and the loop keeps polling.
                Log.w("abcde", "drainEncoder unexpected result: " + index);
            } else {
                // Codec-config data is not written as a sample; the muxer takes it from the format
                // passed to addTrack. The buffer is still released below.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Setting size to 0 routes the buffer past the write and straight to release.
                    bufferInfo.size = 0;
                }
				if (bufferInfo.size != 0) {
                    // write encoded data to mp4 file
                    ByteBuffer outputBuffer = outputBuffers[index];
                    if (outputBuffer == null) {
                        throw new RuntimeException("drainEncoder get outputBuffer " + index + " was null");
                    }

                    synchronized (this) {
                        // wait() gives up the monitor until notifyAll runs after muxer.start;
                        // until then this drain holds its current output buffer.
                        if (!muxerStarted) {
                            wait();
                        }
                    }

                    // Narrows the buffer to the encoded bytes; offset and size come from the
                    // BufferInfo that dequeueOutputBuffer filled.
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    Log.v("abcde", trackIndex + "//" + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                }

                // Every dequeued buffer goes back to the codec, written or not; false means
                // nothing is rendered to a surface.
                mediaCodec.releaseOutputBuffer(index, false);
            }
        }
    }

    // rethrows any throwable unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the original Throwable object is thrown. The RuntimeException
        // return type only lets callers write throw sneakyThrow(t), so the compiler sees the path
        // end.
        throw (T) thrown;
    }

}
