// Stand-in for the Pangle (CSJ) ad SDK: full-screen video ad, shown over the activity.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {

    public FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The video "plays" at once: shown and completed; the close control ends it.
     */
    public void showFullScreenVideoAd(Activity activity) {
        TTAdSdk.showFullScreen(activity, v -> listener.onAdVideoBarClick(), v -> listener.onAdClose());
        // Completion is reported at once; the Pangle SDK reports it after the video plays.
        TTAdSdk.post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();
    }
}
