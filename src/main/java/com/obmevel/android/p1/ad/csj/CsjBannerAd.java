/*
 * Uses the loading flow of CsjNativeExpressAd and only overrides request, so the Pangle SDK is
 * asked through loadBannerExpressAd. load always asks for one ad.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.obmevel.android.api.BannerAd;

/**
 * Pangle banner: an express ad of the banner kind.
 */
public class CsjBannerAd extends CsjNativeExpressAd implements BannerAd {

    public CsjBannerAd(Activity activity) {
        super(activity);
        // Set after super, this TAG replaces the tag the parent constructor gave.
        TAG = "CsjBannerAd";
    }

    @Override
    public void load() {
        // Banners ask for exactly one ad.
        load(1);
    }

    @Override
    public void request(TTAdNative adNative, AdSlot adSlot, TTAdNative.NativeExpressAdListener listener) {
        adNative.loadBannerExpressAd(adSlot, listener);
    }
}
