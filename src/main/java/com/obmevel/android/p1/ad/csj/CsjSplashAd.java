/*
 * Requests a Pangle splash ad and, when it arrives, puts its view into the container set through
 * setContainerView; there is no separate show step. Skipping and the end of the count-down both
 * report a close. A load error passes true to callbackNoAd rather than a showRequested flag as the
 * other formats do.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.BasicAd;

/**
 * Pangle splash ad, put in the container once loaded; it ends when skipped or after its count-down.
 */
public class CsjSplashAd extends BasicAd implements SplashAd {

    public ViewGroup containerView;

    public CsjSplashAd(Activity activity) {
        super(activity, "CsjSplashAd");
    }

    @Override
    public void setContainerView(ViewGroup containerView) {
        this.containerView = containerView;
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
    }

    @Override
    public void load() {
        callbackSetSdkVersion("CSJ", TTAdSdk.getAdManager().getSDKVersion());
        callbackToLoad("CSJ", mPosId);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(mPosId).build();
        // The container must be set before the ad arrives, since the load callback adds the splash
        // view to it directly.
        TTAdSdk.getAdManager().createAdNative(mActivity).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // Always true here, because a splash shows as soon as it arrives.
                callbackNoAd("CSJ", code + ":" + message, true);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // Load success is reported before the splash view is added to the container.
                callbackOnLoadSuccess("CSJ", mPosId, TAG);
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        callbackOnAdClicked("CSJ", mPosId);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        callbackOnAdShowed("CSJ", mPosId);
                    }

                    @Override
                    public void onAdSkip() {
                        // A skip and the end of the count-down give the caller the same close
                        // report.
                        callbackOnClosed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        callbackOnClosed();
                    }
                });
                // Replaces whatever the container held with the splash view.
                containerView.removeAllViews();
                containerView.addView(ad.getSplashView());
            }
        });
    }
}
