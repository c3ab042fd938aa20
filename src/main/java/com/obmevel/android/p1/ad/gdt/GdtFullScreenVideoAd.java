/*
 * Reuses GdtInterstitialAd's load and pending-show flow and switches only the request and the
 * display call to the full-screen variants on the same UnifiedInterstitialAD.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;

import com.obmevel.android.api.FullScreenVideoAd;

/**
 * GDT full-screen video ad: the interstitial ad in its full-screen form.
 */
public class GdtFullScreenVideoAd extends GdtInterstitialAd implements FullScreenVideoAd {

    public GdtFullScreenVideoAd(Activity activity) {
        super(activity);
        TAG = "GdtFullScreenVideoAd";
    }

    @Override
    public void request() {
        // The parent's load calls this after it has created interstitialAD.
        interstitialAD.loadFullScreenAD();
    }

    @Override
    public void present() {
        interstitialAD.showFullScreenAD(mActivity);
    }
}
