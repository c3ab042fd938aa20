/*
 * Loads one Pangle full-screen video and relays its events through BasicAd. Between show and load,
 * the showRequested flag is the shared state. show before the ad is ready only sets the flag, and
 * a successful load then calls show itself. A failed load passes the flag on, so a waiting show is
 * reported as not shown. Each loaded ad is shown once and then dropped, so another show needs
 * another load.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.common.log.LOG;

/**
 * Pangle full-screen video ad. show may come before loading ends; the ad then shows once loaded.
 */
public class CsjFullScreenVideoAd extends BasicAd implements FullScreenVideoAd {

    /**
     * ttAd holds the loaded ad that has not been shown yet, and it is null both before loading and
     * after a show.
     */
    public TTFullScreenVideoAd ttAd;
    /**
     * The flag is set when show finds no ad. It is cleared only when an ad is actually shown.
     */
    public boolean showRequested = false;

    public CsjFullScreenVideoAd(Activity activity) {
        super(activity, "CsjFullScreenVideoAd");
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
    }

    @Override
    public void load() {
        // The SDK version and the to-load event are reported before the request, so they always
        // come before its result.
        callbackSetSdkVersion("CSJ", TTAdSdk.getAdManager().getSDKVersion());
        callbackToLoad("CSJ", mPosId);
        // mPosId must be set through setSlotId before load, because it becomes the code id of the
        // slot.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(mPosId).build();
        TTAdSdk.getAdManager().createAdNative(mActivity).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failure caused by a waiting show is also reported as not shown, through the
                // flag.
                callbackNoAd("CSJ", code + ":" + message, showRequested);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The interaction listener is attached before the ad is stored, so show, click and
                // close events are relayed as soon as it plays.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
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
                });
                ttAd = ad;
                // The ad type reported is TAG, "CsjFullScreenVideoAd".
                callbackOnLoadSuccess("CSJ", mPosId, TAG);
                if (showRequested) {
                    // This is where a show that was asked for before loading ended is served.
                    show();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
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
            // The flag is cleared before showing, so a later load does not show on its own.
            showRequested = false;
            ttAd.showFullScreenVideoAd(mActivity);
            // Dropping the ad means a second show only sets the flag. Example: load, show, show
            // leaves showRequested true, so the next successful load shows at once.
            ttAd = null;
        } else {
            showRequested = true;
        }
    }
}
