/*
 * Receives the video size, the frames and the end of decoding from VideoExtractor2 on the decode
 * thread, and feeds VideoSwapFaceActivity and its renderer. onVideoInfo stores the duration and,
 * on the UI thread, sizes the renderer and the GL view to the screen width. onFrame hands each
 * frame to the renderer and updates progress and timing. onFrameEnd marks the end of a pass with a
 * face selected, which tells the renderer to finish its recording.
 */
package com.evvinix.scamera.magicui.videoswap;

import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.evvinix.common.lib.decoder.VideoExtractor2;
import com.evvinix.common.lib.utils.UIUtils;

/**
 * Decoder callbacks, reached from the decode posted on the handler thread. View changes go through
 * runOnUiThread.
 */
public class VideoSwapFrameCallback implements VideoExtractor2.IFrameCallback {
    public final VideoSwapFaceActivity activity;

    public VideoSwapFrameCallback(VideoSwapFaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoInfo(int w, int h, int rotation, long duration) {
        StringBuilder sb = new StringBuilder();
        sb.append("w : ").append(w).append(", h : ").append(h).append(", r : ").append(rotation).append(",duration=").append(duration);
        Log.e(VideoSwapFaceActivity.TAG, sb.toString());
        // Stored before the UI work, on the decode thread, so onFrame's percent can use it right
        // away.
        activity.duration = duration;
        activity.runOnUiThread(() -> {
            int surfaceWidth;
            int surfaceHeight;
            // At 90 or 270 degrees, width and height swap so the preview matches the displayed
            // orientation.
            if ((rotation % 180) == 0) {
                surfaceWidth = w;
                surfaceHeight = h;
            } else {
                surfaceWidth = h;
                surfaceHeight = w;
            }
            // 根据视频尺寸去调整预览尺寸
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = UIUtils.getScreenHeight(activity.getApplicationContext());
            // The preview keeps the video's aspect ratio at full screen width, e.g. a 720x1280
            // video on a 1080-wide screen gives 1920. A zero width divides by zero.
            int previewHeight = width * surfaceHeight / surfaceWidth;
            // The frames' size in display orientation, which the renderer's length check uses, and
            // the view size the GL view is given below.
            activity.renderer.setSize(surfaceWidth, surfaceHeight, width, previewHeight);

            // The banner loads only when the preview leaves more than a quarter of the screen
            // height free, and only if the slot is still empty.
            if ((previewHeight < height * 3 / 4) && activity.bannerAdSlot.getChildCount() == 0) {
                activity.loadNativeExpressAd(activity.bannerAdSlot, "camera_face_video_result_native");
            }

            // Full screen width by the computed height, centred vertically in its FrameLayout
            // parent.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, previewHeight);
            lp.gravity = Gravity.CENTER_VERTICAL;
            activity.glSurfaceView.setLayoutParams(lp);
        });
    }

    @Override
    public void onFailEnd() {

    }

    @Override
    public void onFrameEnd(int frameIndex) {
        // Passes with no face selected don't touch frameEnded, so no recording is finished.
        if (activity.faceSelected) {
            if (!activity.renderer.frameEnded.get()) {
                // The renderer sees this on its next draw and calls finishEncode.
                activity.renderer.frameEnded.set(true);
            }
            // Cleared after one pass, so the next first frame stops the decoder again.
            activity.faceSelected = false;
        }
    }

    @Override
    public void onFrame(int flag, byte[] data, long frameTime, boolean isSync) {
        // Progress as a percent of duration, e.g. a frame at 2500 of 10000 gives 25. frameTime
        // must use the same unit as duration.
        float percent = (frameTime / (float) activity.duration) * 100;
        // The cast drops the fraction, e.g. 25.9 shows as 25.
        activity.progressBar.setProgress((int) percent);
        VideoRenderer renderer = activity.renderer;
        synchronized (renderer.frameLock) {
            // Only the reference is swapped under frameLock; the array is not copied.
            renderer.frameData = data;
        }

        if (flag == 1) { // 首帧解码
            // The first frame sets the start time, and later frames measure elapsed time from it.
            activity.startTime = System.currentTimeMillis();

            if (!activity.faceSelected) {
                // With no face chosen, decoding stops after the first frame, leaving a still
                // preview.
                activity.extractor.stopRequested = 1;
            } else {
                activity.renderer.frameEnded.get();
            }
        } else {
            // Milliseconds since the first frame of this pass.
            activity.elapsedTime = System.currentTimeMillis() - activity.startTime;
        }
    }
}
