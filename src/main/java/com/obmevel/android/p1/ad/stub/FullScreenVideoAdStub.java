/*
 * Fronts a full-screen video ad that one of two networks serves. load passes
 * BasicAdStub.loadNextAd a factory that builds a GDT or CSJ ad for a given source and slot id, and
 * it keeps whatever loadNextAd returns in currentAd. show and loadFallback then act on that
 * current ad. A show call made before any ad exists is kept in showRequested so that a later
 * fallback load shows the new ad.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;

import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.p1.ad.csj.CsjFullScreenVideoAd;
import com.obmevel.android.p1.ad.gdt.GdtFullScreenVideoAd;

public class FullScreenVideoAdStub extends BasicAdStub implements FullScreenVideoAd {

    public FullScreenVideoAd currentAd;
    public boolean isNewUserProtect;
    public boolean showRequested = false;

    public FullScreenVideoAdStub(Activity activity) {
        super(activity, FullScreenVideoAdStub.class.getSimpleName());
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
            initSourceSlots();

            loadAd();
        }
    }

    public final void loadAd() throws Exception {
        // Overwrites currentAd on every call. loadFallback calls this again, so the previous ad is
        // replaced rather than kept.
        currentAd = loadNextAd((source, posid) -> {
            // Any source other than GDT, CSJ included, gets the CSJ implementation.
            FullScreenVideoAd ad = source == SourceEnum.GDT ? new GdtFullScreenVideoAd(mActivity) : new CsjFullScreenVideoAd(mActivity);
            ad.setOnAdEventListener(new SourceAdEventListener());
            // The listener and the slot id are set before load() so that events raised during the
            // load reach SourceAdEventListener.
            ad.setSlotId(posid);
            ad.load();
            return ad;
        });
    }

    /**
     * Before the ad has loaded the network ad keeps the request and shows once loaded.
     */
    @Override
    public void show() {
        showRequested = true;

        if (currentAd != null) {
            currentAd.show();
        }
    }

    @Override
    public void loadFallback() throws Exception {
        loadAd();

        // showRequested is never cleared in this class, so after one show call every later
        // fallback load also shows its new ad.
        if (showRequested && currentAd != null) {
            currentAd.show();
        }
    }
}
