// Stand-in for the Pangle (CSJ) ad SDK: rewarded video ad, shown over the activity.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {

    public RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The video "plays" at once: shown, completed and rewarded; the close control ends it.
     */
    public void showRewardVideoAd(Activity activity) {
        TTAdSdk.showFullScreen(activity, v -> listener.onAdVideoBarClick(), v -> listener.onAdClose());
        // Completion and reward come at once; the Pangle SDK sends them after the video plays.
        TTAdSdk.post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true);
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify);
    }
}
