/*
 * Wraps a GDT unified banner. load creates a banner view bound to the activity and position id and
 * starts its request. show puts that view into the container at the configured size, and the view
 * fills in once the ad is received. close destroys the view, and the listener calls close itself
 * on a no-ad result and when the user closes the banner.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.obmevel.android.api.BannerAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;

/**
 * GDT banner: show puts the banner view in the container, where it fills once loaded.
 */
public class GdtBannerAd extends BasicAd implements BannerAd {

    public ViewGroup containerView;
    public UnifiedBannerView bannerView;
    /**
     * Until setSlotViewSize replaces them, the defaults fill the container's width and wrap the
     * height.
     */
    public int slotWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    public int slotHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public GdtBannerAd(Activity activity) {
        super(activity, "GdtBannerAd");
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
    public void load() {
        callbackSetSdkVersion("GDT", SDKStatus.getIntegrationSDKVersion());
        callbackToLoad("GDT", mPosId);
        // Each load creates a new view and replaces the reference that show and close use.
        bannerView = new UnifiedBannerView(mActivity, mPosId, new MyBannerADListener());
        bannerView.loadAD();
    }

    @Override
    public void show() {
        // The view is added only when it has no parent, so calling show again does not add it
        // twice. show before load does nothing.
        if (bannerView != null && bannerView.getParent() == null) {
            containerView.removeAllViews();
            containerView.addView(bannerView, new ViewGroup.LayoutParams(slotWidth, slotHeight));
        }
    }

    @Override
    public void close() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    public class MyBannerADListener implements UnifiedBannerADListener {
        @Override
        public void onADReceive() {
            callbackOnLoadSuccess("GDT", mPosId, TAG);
        }

        @Override
        public void onNoAD(AdError adError) {
            // The view is destroyed before no-ad is reported, and false is passed where the other
            // formats pass their showRequested flag.
            close();
            callbackNoAd("GDT", adError.getErrorCode() + ":" + adError.getErrorMsg(), false);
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
            // The view is destroyed before the close is reported to the caller.
            close();
            callbackOnClosed();
        }
    }
}
