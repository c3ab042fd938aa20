/*
 * Loads a Pangle rewarded video and shows it full screen on the activity. show and the load
 * callback meet through showRequested: a show that comes before the ad arrives is recorded, and
 * the load callback then calls show again. ttAd holds the loaded ad until it is shown and is
 * cleared right after, so each loaded ad is shown at most once. rewarded holds the SDK's reward
 * verdict for getRewarded.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.common.log.LOG;

/**
 * Pangle rewarded video ad. show may come before loading ends; the ad then shows once loaded.
 */
public class CsjRewardVideoAd extends BasicAd implements RewardVideoAd {

    public TTRewardVideoAd ttAd;
    public boolean showRequested = false;
    public boolean rewarded = false;

    public CsjRewardVideoAd(Activity activity) {
        super(activity, "CsjRewardVideoAd");
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
    }

    @Override
    public boolean getRewarded() {
        // False until the SDK reports a verdict. After that it holds the last reported value,
        // which load does not reset.
        return rewarded;
    }

    @Override
    public void load() {
        callbackSetSdkVersion("CSJ", TTAdSdk.getAdManager().getSDKVersion());
        callbackToLoad("CSJ", mPosId);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(mPosId).build();
        TTAdSdk.getAdManager().createAdNative(mActivity).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Passes along whether show had been called while the load was pending.
                callbackNoAd("CSJ", code + ":" + message, showRequested);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        callbackOnAdShowed("CSJ", mPosId);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        callbackOnAdClicked("CSJ", mPosId);
                    }

                    @Override
                    public void onAdClose() {
                        callbackOnClosed();
                    }

                    @Override
                    public void onVideoComplete() {
                        LOG.i(TAG, "on video complete ...");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify) {
                        // Stores the SDK's verdict as given, whether true or false.
                        rewarded = rewardVerify;
                    }
                });
                // Assigned only after the interaction listener is attached, so show never displays
                // an ad that has no listener.
                ttAd = ad;
                callbackOnLoadSuccess("CSJ", mPosId, TAG);
                // Completes a show that came before the load finished; the nested show clears
                // showRequested.
                if (showRequested) {
                    show();
                }
            }

            @Override
            public void onRewardVideoCached() {
                callbackOnAdVideoCached("CSJ", mPosId);
            }
        });
    }

    /**
     * A loaded ad is shown once.
     */
    @Override
    public void show() {
        if (ttAd != null) {
            showRequested = false;
            ttAd.showRewardVideoAd(mActivity);
            // Dropped after showing, so a second show with no new load only records a pending
            // request.
            ttAd = null;
        } else {
            // Waits for onRewardVideoAdLoad to call show again.
            showRequested = true;
        }
    }
}
