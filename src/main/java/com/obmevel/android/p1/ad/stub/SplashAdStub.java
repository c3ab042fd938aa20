/*
 * Fronts a splash ad from one of two networks. load builds a GDT or CSJ splash ad through
 * loadNextAd and keeps the result in currentAd. Each ad gets the container view set beforehand, so
 * setContainerView has to be called before load. There is no separate show step here, and
 * loadFallback only loads the next ad.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.view.ViewGroup;

import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.csj.CsjSplashAd;
import com.obmevel.android.p1.ad.gdt.GdtSplashAd;

public class SplashAdStub extends BasicAdStub implements SplashAd {

    public SplashAd currentAd;
    /**
     * Handed to every ad the factory builds. It stays null, and that null is passed on as it is,
     * when setContainerView was never called.
     */
    public ViewGroup containerView;
    public boolean isNewUserProtect;

    public SplashAdStub(Activity activity) {
        super(activity, SplashAdStub.class.getSimpleName());
    }

    @Override
    public void setContainerView(ViewGroup containerView) {
        this.containerView = containerView;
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

        // Skips the load when an ad already exists, so repeated load calls do not start a second
        // request.
        if (currentAd == null) {
            initSourceSlots();

            loadAd();
        }
    }

    public final void loadAd() throws Exception {
        currentAd = loadNextAd((source, posid) -> {
            SplashAd ad = source == SourceEnum.GDT ? new GdtSplashAd(mActivity) : new CsjSplashAd(mActivity);
            // The container is set before load() so that the network ad has its view host before
            // it starts loading.
            ad.setContainerView(containerView);
            ad.setOnAdEventListener(new SourceAdEventListener());
            ad.setSlotId(posid);
            ad.load();
            return ad;
        });
    }

    @Override
    public void loadFallback() throws Exception {
        // Replaces currentAd with the next source's ad. Unlike the interstitial and video stubs,
        // nothing is shown here.
        loadAd();
    }
}
