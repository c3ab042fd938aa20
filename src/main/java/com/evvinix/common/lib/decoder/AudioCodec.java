/*
 * Pulls the first AAC track out of a video without re-encoding it and writes each compressed
 * sample behind its own ADTS header, so the output plays as a raw AAC stream. extractAudio does
 * all the work on a new thread named audio-extract and reports to the listener on that thread, not
 * the main one. adtsHeader builds the bytes written before every sample.
 */
package com.evvinix.common.lib.decoder;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Copies the AAC track of a video into an ADTS .aac file on a worker thread.
 */
public class AudioCodec {
    public static final String TAG = "AudioCodec";
    /**
     * Indexed by the header's rate index: position i is written as rateIndex, so 44100 Hz is index
     * 4.
     */
    public static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    public static void extractAudio(String videoPath, String outAacPath, AudioDecodeListener listener) {
        new Thread(() -> {
            MediaExtractor extractor = new MediaExtractor();
            try (OutputStream out = new FileOutputStream(outAacPath)) {
                extractor.setDataSource(videoPath);
                MediaFormat format = null;
                // Only the first AAC track is taken; a file whose audio uses another codec ends in
                // decodeFail.
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat f = extractor.getTrackFormat(i);
                    if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(f.getString(MediaFormat.KEY_MIME))) {
                        extractor.selectTrack(i);
                        format = f;
                        break;
                    }
                }
                // The output file is already created by now; throwing routes control to the catch
                // block and so to decodeFail.
                if (format == null) {
                    throw new IllegalStateException("No AAC track in " + videoPath);
                }
                // Without a profile key, AAC LC is assumed; the header stores profile minus one.
                int profile = format.containsKey(MediaFormat.KEY_AAC_PROFILE)
                        ? format.getInteger(MediaFormat.KEY_AAC_PROFILE) : MediaCodecInfo.CodecProfileLevel.AACObjectLC;
                // Falls back to index 4, which is 44100 Hz, when the track's rate is not in the
                // table.
                int rateIndex = 4;
                for (int i = 0; i < SAMPLE_RATES.length; i++) {
                    if (SAMPLE_RATES[i] == format.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
                        rateIndex = i;
                    }
                }
                int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                // Holds one compressed sample at a time and is reused for every read.
                ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
                int size;
                // readSampleData returns a negative size at the end of the track, which ends the
                // loop.
                while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                    // The frame length in the header counts its own 7 bytes, hence size + 7.
                    out.write(adtsHeader(size + 7, profile, rateIndex, channels));
                    byte[] sample = new byte[size];
                    buffer.get(sample, 0, size);
                    out.write(sample);
                    // Reset before the next read so the following sample starts at the buffer's
                    // beginning.
                    buffer.clear();
                    extractor.advance();
                }
                // Reached only after every sample is written; UI work here must be posted to the
                // main thread.
                listener.decodeOver();
            } catch (Exception e) {
                Log.e(TAG, "extractAudio failed", e);
                listener.decodeFail();
            } finally {
                // Released on success and on failure alike; the output stream is closed by the try
                // block.
                extractor.release();
            }
        }, "audio-extract").start();
    }

    /**
     * The 7-byte ADTS header (no CRC) of one AAC frame of the given total length.
     */
    public static byte[] adtsHeader(int length, int profile, int rateIndex, int channels) {
        // Packs profile, rate index, channels and the 13-bit length into fixed bit positions; for
        // example, LC profile 2, index 4 and 2 channels give (1<<6)+(4<<2)+0 = 80 in the third
        // byte, and length 371 splits into 0, 46 and (3<<5)+31 = 127.
        return new byte[]{(byte) 0xFF, (byte) 0xF1,
                (byte) (((profile - 1) << 6) + (rateIndex << 2) + (channels >> 2)),
                (byte) (((channels & 3) << 6) + (length >> 11)),
                (byte) ((length & 0x7FF) >> 3),
                (byte) (((length & 7) << 5) + 0x1F),
                (byte) 0xFC};
    }

    /**
     * Both callbacks arrive on the worker thread, and exactly one of them is called per
     * extraction.
     */
    public interface AudioDecodeListener {
        void decodeOver();

        void decodeFail();
    }
}
