/*
 * Fronts an interstitial ad from one of two networks in the same way as the full-screen video
 * stub. loadNextAd gets a factory that builds a GDT or CSJ ad, and its result becomes currentAd.
 * This stub also carries a slot view size into each ad it builds. close clears showRequested, so a
 * fallback load only shows its ad while a show is still pending.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;

import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.ad.csj.CsjInterstitialAd;
import com.obmevel.android.p1.ad.gdt.GdtInterstitialAd;

public class InterstitialAdStub extends BasicAdStub implements InterstitialAd {

    public InterstitialAd currentAd;
    /**
     * -1 marks a size that was never set. Both fields start unset, so a new ad gets no size until
     * setSlotViewSize is called.
     */
    public int slotWidth = -1;
    public int slotHeight = -1;
    public boolean isNewUserProtect;
    public boolean showRequested = false;

    public InterstitialAdStub(Activity activity) {
        super(activity, InterstitialAdStub.class.getSimpleName());
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        slotWidth = width;
        slotHeight = height;
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
        this.isNewUserProtect = isNewUserProtect;
    }

    @Override
    public synchronized void load() throws Exception {
        if (isNewUserProtect) {
            callbackOnError(new Exception("is new user, don't to load"));
            return;
        }

        if (currentAd == null) {
            // Runs only on the first load, or after currentAd is still null, so the slot list is
            // built before loadAd asks loadNextAd for a source.
            initSourceSlots();

            loadAd();
        }
    }

    public final void loadAd() throws Exception {
        currentAd = loadNextAd((source, posid) -> {
            InterstitialAd ad = source == SourceEnum.GDT ? new GdtInterstitialAd(mActivity) : new CsjInterstitialAd(mActivity);
            ad.setOnAdEventListener(new SourceAdEventListener());
            ad.setSlotId(posid);
            // The size is passed on when either side is positive. For example, (300, -1) passes
            // through with the -1 kept as it is, while (0, 0) and (-1, -1) are never passed on.
            if (slotWidth > 0 || slotHeight > 0) {
                ad.setSlotViewSize(slotWidth, slotHeight);
            }
            ad.load();
            return ad;
        });
    }

    @Override
    public void show() {
        showRequested = true;

        if (currentAd != null) {
            currentAd.show();
        }
    }

    @Override
    public void close() {
        // Cleared before the ad is closed, so a fallback load that finishes after this call leaves
        // the new ad hidden.
        showRequested = false;

        if (currentAd != null) {
            currentAd.close();
        }
    }

    @Override
    public void loadFallback() throws Exception {
        loadAd();

        // The new ad is shown here only when show was called and close has not been called since.
        if (showRequested && currentAd != null) {
            currentAd.show();
        }
    }
}
