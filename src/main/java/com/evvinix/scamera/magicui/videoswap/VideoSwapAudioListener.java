/*
 * Receives the outcome of extracting the source video's audio. Both callbacks only log; the .aac
 * at the activity's outputPath is what VideoRenderer later adds to the file, and a missing or
 * empty file leaves it video-only.
 */
package com.evvinix.scamera.magicui.videoswap;

import android.util.Log;

import com.evvinix.common.lib.decoder.AudioCodec;

/**
 * Result of the audio extraction started in onCreate; the renderer muxes the .aac at outputPath
 * into the swapped video.
 */
public class VideoSwapAudioListener implements AudioCodec.AudioDecodeListener {
    /**
     * Kept only to read the two paths for the log lines.
     */
    public final VideoSwapFaceActivity activity;

    public VideoSwapAudioListener(VideoSwapFaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void decodeOver() {
        Log.d(VideoSwapFaceActivity.TAG, "audio extracted to " + activity.outputPath);
    }

    @Override
    public void decodeFail() {
        Log.e(VideoSwapFaceActivity.TAG, "no audio extracted from " + activity.videoPath);
    }
}
