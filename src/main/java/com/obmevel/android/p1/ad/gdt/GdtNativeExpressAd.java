/*
 * Wraps a GDT express native ad. load requests count ads at the configured size, and the listener
 * keeps the first view. show and onADLoaded meet through showRequested and adView, so the view is
 * added and rendered by whichever of the two comes last. close destroys the view and clears both,
 * and a user close calls close before reporting.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * GDT express native ad rendered into the container. show may come before loading ends; the ad
 * is then put in the container once loaded.
 */
public class GdtNativeExpressAd extends BasicAd implements NativeExpressAd {

    public ViewGroup containerView;
    /**
     * Until setSlotViewSize replaces them, these ask GDT for full width and automatic height.
     */
    public int slotWidth = ADSize.FULL_WIDTH;
    public int slotHeight = ADSize.AUTO_HEIGHT;
    public NativeExpressADView adView;
    public boolean showRequested = false;

    public GdtNativeExpressAd(Activity activity) {
        super(activity, "GdtNativeExpressAd");
    }

    @Override
    public void setContainerView(ViewGroup containerView) {
        this.containerView = containerView;
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        slotWidth = width;
        slotHeight = height;
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
    }

    @Override
    public void load(int count) {
        callbackSetSdkVersion("GDT", SDKStatus.getIntegrationSDKVersion());
        callbackToLoad("GDT", mPosId);
        // The NativeExpressAD object is not kept; results arrive only through the listener.
        new NativeExpressAD(mActivity, new ADSize(slotWidth, slotHeight), mPosId, new MyNativeExpressADListener()).loadAD(count);
    }

    @Override
    public void show() {
        // Set before the check, so a load that finishes later still presents the view.
        showRequested = true;
        if (adView != null) {
            present();
        }
    }

    public void present() {
        // Any previous view is removed, and the view is added to the container before render is
        // called on it.
        containerView.removeAllViews();
        containerView.addView(adView);
        adView.render();
    }

    @Override
    public void close() {
        showRequested = false;
        if (adView != null) {
            adView.destroy();
            // Set to null so that show after close waits for a new load instead of reusing the
            // destroyed view.
            adView = null;
        }
    }

    public class MyNativeExpressADListener implements NativeExpressAD.NativeExpressADListener {
        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            // Only the first view is used, even when count asked for more.
            adView = list.get(0);
            callbackOnLoadSuccess("GDT", mPosId, TAG);
            if (showRequested) {
                present();
            }
        }

        @Override
        public void onRenderSuccess(NativeExpressADView view) {
            LOG.i(TAG, "on render success ...");
        }

        @Override
        public void onADExposure(NativeExpressADView view) {
            callbackOnAdShowed("GDT", mPosId);
        }

        @Override
        public void onADClicked(NativeExpressADView view) {
            callbackOnAdClicked("GDT", mPosId);
        }

        @Override
        public void onADClosed(NativeExpressADView view) {
            // close runs first, so the view is destroyed and showRequested cleared before the
            // caller hears of the close.
            close();
            callbackOnClosed();
        }

        @Override
        public void onNoAD(AdError adError) {
            // Passes along whether show was waiting for this load.
            callbackNoAd("GDT", adError.getErrorCode() + ":" + adError.getErrorMsg(), showRequested);
        }
    }
}
