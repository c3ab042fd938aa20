/*
 * Fetches a GDT splash ad and lets the SDK show it directly in the container, so setContainerView
 * must come before load and there is no separate show step. The listener turns the SDK's load,
 * exposure, click and dismissal events into BasicAd callbacks, while present and tick events are
 * only logged. A failure passes true to callbackNoAd, as CsjSplashAd does.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;

/**
 * GDT splash ad, fetched and shown in the container; it ends when skipped or after its count-down.
 */
public class GdtSplashAd extends BasicAd implements SplashAd {

    public ViewGroup containerView;
    public SplashAD splashAD;

    public GdtSplashAd(Activity activity) {
        super(activity, "GdtSplashAd");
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
        callbackSetSdkVersion("GDT", SDKStatus.getIntegrationSDKVersion());
        callbackToLoad("GDT", mPosId);
        splashAD = new SplashAD(mActivity, mPosId, new MySplashADListener(), 3000);
        // Fetching and display are one call, given the container that setContainerView stored.
        splashAD.fetchAndShowIn(containerView);
    }

    public class MySplashADListener implements SplashADListener {
        @Override
        public void onADLoaded(long expireTimestamp) {
            callbackOnLoadSuccess("GDT", mPosId, TAG);
        }

        @Override
        public void onADPresent() {
            LOG.i(TAG, "on AD present ...");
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
        public void onADTick(long millisUntilFinished) {
            // Each tick is logged at debug level; no callback is raised for the count-down.
            LOG.d(TAG, "on AD tick: " + millisUntilFinished);
        }

        @Override
        public void onADDismissed() {
            // This is the only close report in this class.
            callbackOnClosed();
        }

        @Override
        public void onNoAD(AdError adError) {
            callbackNoAd("GDT", adError.getErrorCode() + ":" + adError.getErrorMsg(), true);
        }
    }
}
