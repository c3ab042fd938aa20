/*
 * Reuses the express-ad flow of CsjNativeExpressAd and changes only two things: the request kind
 * and how the rendered ad is displayed. Once rendering succeeds and show has been called, present
 * opens the ad over the activity instead of adding its view to a container, so no container is
 * needed.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.obmevel.android.api.InterstitialAd;

/**
 * Pangle interstitial: an express ad of the interaction kind, shown as a pop-up over the activity.
 */
public class CsjInterstitialAd extends CsjNativeExpressAd implements InterstitialAd {

    public CsjInterstitialAd(Activity activity) {
        super(activity);
        TAG = "CsjInterstitialAd";
    }

    @Override
    public void load() {
        // Always asks for one ad; the parent's load(count) builds the slot and then calls the
        // overridden request.
        load(1);
    }

    @Override
    public void request(TTAdNative adNative, AdSlot adSlot, TTAdNative.NativeExpressAdListener listener) {
        adNative.loadInteractionExpressAd(adSlot, listener);
    }

    @Override
    public void present() {
        ttAd.showInteractionExpressAd(mActivity);
    }
}
