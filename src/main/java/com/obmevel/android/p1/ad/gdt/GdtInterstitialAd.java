/*
 * Wraps a GDT unified interstitial. load creates the ad object with its listener and then calls
 * request. show presents the ad at once if onADReceive has set adLoaded; otherwise it sets
 * showRequested, and the receive callback then presents the ad. request and present are the points
 * that GdtFullScreenVideoAd overrides. close clears any pending show and closes the SDK ad.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;

import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;

/**
 * GDT interstitial ad. show may come before loading ends; the ad then shows once received.
 */
public class GdtInterstitialAd extends BasicAd implements InterstitialAd {

    public UnifiedInterstitialAD interstitialAD;
    /**
     * Set by onADReceive.
     */
    public boolean adLoaded = false;
    public boolean showRequested = false;

    public GdtInterstitialAd(Activity activity) {
        super(activity, "GdtInterstitialAd");
    }

    /**
     * GDT sizes its pop-up itself.
     */
    @Override
    public void setSlotViewSize(int width, int height) {
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
    }

    @Override
    public void load() {
        callbackSetSdkVersion("GDT", SDKStatus.getIntegrationSDKVersion());
        callbackToLoad("GDT", mPosId);
        interstitialAD = new UnifiedInterstitialAD(mActivity, mPosId, new MyInterstitialADListener());
        // Called after interstitialAD is assigned, because request uses that object.
        request();
    }

    public void request() {
        interstitialAD.loadAD();
    }

    public void present() {
        interstitialAD.show();
    }

    @Override
    public void show() {
        // Only one path is taken: the ad is shown now, or a pending request is recorded for
        // onADReceive to complete.
        if (adLoaded) {
            present();
        } else {
            showRequested = true;
        }
    }

    @Override
    public void close() {
        // Cleared so that an ad arriving after close is not presented.
        showRequested = false;
        if (interstitialAD != null) {
            // Does nothing to the SDK when load never ran.
            interstitialAD.close();
        }
    }

    public class MyInterstitialADListener implements UnifiedInterstitialADListener {
        @Override
        public void onADReceive() {
            adLoaded = true;
            callbackOnLoadSuccess("GDT", mPosId, TAG);
            // Completes a show that came before the ad arrived.
            if (showRequested) {
                present();
            }
        }

        @Override
        public void onVideoCached() {
            callbackOnAdVideoCached("GDT", mPosId);
        }

        @Override
        public void onNoAD(AdError adError) {
            // Passes along whether show was waiting for this load.
            callbackNoAd("GDT", adError.getErrorCode() + ":" + adError.getErrorMsg(), showRequested);
        }

        @Override
        public void onADOpened() {
            LOG.i(TAG, "on AD opened ...");
        }

        @Override
        public void onADExposure() {
            callbackOnAdShowed("GDT", mPosId);
        }

        @Override
        public void onADClicked() {
            callbackOnAdClicked("GDT", mPosId);
        }

        @Override
        public void onADClosed() {
            callbackOnClosed();
        }
    }
}
