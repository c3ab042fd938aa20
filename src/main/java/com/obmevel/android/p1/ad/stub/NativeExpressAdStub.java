/*
 * Picks a native express ad source from an ordered list of source slots, creates the matching
 * concrete ad and passes every call through to it. load stores the count and runs loadAd, which
 * walks the slots until one ad is built and starts loading. Container, size and event listener
 * settings are copied onto each new ad. When a running ad reports an error, MyAdEventListener
 * moves on to the next slot and shows the replacement if show was already called. load and loadAd
 * keep their state in currentAd, currentSlot, loadCount and showRequested.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.view.ViewGroup;

import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjNativeExpressAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtNativeExpressAd;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

import lombok.SneakyThrows;

public class NativeExpressAdStub extends BasicAdStub implements NativeExpressAd {

    /**
     * The ad that show and close act on; while it is non-null, load does nothing.
     */
    public NativeExpressAd currentAd;

    public MediaSlot.SourceSlot currentSlot;

    public ViewGroup containerView;

    public int slotWidth;
    public int slotHeight;
    public boolean isNewUserProtect;

    /**
     * Set by show even before an ad exists, so that an ad loaded from a fallback slot can still be
     * shown.
     */
    public boolean showRequested = false;

    /**
     * Kept so that a fallback load started from onError asks for the same number of ads as the
     * first load.
     */
    public int loadCount = 0;

    public NativeExpressAdStub(Activity activity) {
        super(activity, "InterstitialAdStub");

        // -1 means no size was set; a size is only passed on if width or height is positive.
        slotWidth = -1;
        slotHeight = -1;
    }

    @Override
    public void setContainerView(ViewGroup containerView) {
        this.containerView = containerView;
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect){
        this.isNewUserProtect = isNewUserProtect;
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        slotWidth = width;
        slotHeight = height;
    }

    @Override
    public synchronized void load(int count) {
        // With new-user protection on, the listener gets an error and no slot is tried.
        if(isNewUserProtect){
            if(mOnAdEventListener != null){
                mOnAdEventListener.onError(new Exception("is new user, don't to load"));
            }
            return;
        }

        // A second load while an ad exists is ignored; slots are only reset for a fresh load.
        if (currentAd == null) {
            initSourceSlots();

            loadCount = count;

            loadAd();
        }
    }

    /**
     * SneakyThrows lets the checked "no suitable source slot" exception reach callers without a
     * throws clause.
     */
    @SneakyThrows
    public final void loadAd() {
        NativeExpressAd tempAd = null;

        // Each pass takes the next slot; an unsupported source, an unknown source or a throw
        // during setup leaves tempAd null, so the loop tries again. It stops when an ad is built
        // or when nextSourceSlot returns null.
        do {

            MediaSlot.SourceSlot slot = nextSourceSlot();
            currentSlot = slot;
            if (slot == null) {
                throw new Exception("no suitable source slot");
            }

            if (SourceEnum.GDT.codeEquals(slot.source)) {
                if (!GdtInit.support()) {
                    LOG.e(TAG, "load gdt ad failed(unsupported) ...");
                } else {
                    ensureGdtAdInited();

                    try {
                        GdtNativeExpressAd ad = new GdtNativeExpressAd(mActivity);

                        ad.setContainerView(containerView);

                        ad.setOnAdEventListener(new MyAdEventListener());

                        ad.setSlotId(slot.posid);

                        // For example, width 320 with height -1 is still passed on, because only
                        // one side needs to be positive.
                        if(slotWidth > 0 || slotHeight > 0) {
                            ad.setSlotViewSize(slotWidth, slotHeight);
                        }

                        ad.load(loadCount);

                        tempAd = ad;
                    } catch (Throwable t) {
                        LOG.e(TAG, "load gdt ad failed: slot=" + slot + ", e=" + t);
                    }
                }
            } else if (SourceEnum.CSJ.codeEquals(slot.source)) {
                if (!CsjInit.support()) {
                    LOG.e(TAG, "load csj ad failed(unsupported) ...");
                } else {
                    ensureCsjAdInited();

                    try {
                        CsjNativeExpressAd ad = new CsjNativeExpressAd(mActivity);

                        ad.setContainerView(containerView);

                        ad.setOnAdEventListener(new MyAdEventListener());

                        ad.setSlotId(slot.posid);

                        if(slotWidth > 0 || slotHeight > 0) {
                            ad.setSlotViewSize(slotWidth, slotHeight);
                        }

                        ad.load(loadCount);

                        tempAd = ad;
                    } catch (Throwable t) {
                        LOG.e(TAG, "load csj ad failed: slot=" + slot + ", e=" + t);
                    }
                }
            } else {
                LOG.e(TAG, "load ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(slot));
            }

            // Set on every pass, so currentAd stays null until some slot succeeds.
            currentAd = tempAd;
        } while (tempAd == null);
    }

    @Override
    public void show() {
        showRequested = true;

        if(currentAd != null){
            currentAd.show();
        }
    }

    @Override
    public void close() {
        // Cleared so that a fallback load after close does not show its ad.
        showRequested = false;

        if(currentAd != null) {
            currentAd.close();
        }
    }

    /**
     * One instance is attached to each concrete ad; most events go straight to the inherited
     * callbacks.
     */
    public class MyAdEventListener implements OnAdEventListener {
        @Override
        public void toLoad(String source, String posid) {
            callbackToLoad(source, posid);
        }

        @Override
        public void onLoadSuccess(String source, String posid, String adType) {
            callbackOnLoadSuccess(source, posid, adType);
        }

        @Override
        public void onLoadFail(String source, String posid, String error) {
            callbackOnLoadFail(source, posid, error);
        }

        @Override
        public void onAdShowed(String source, String posid) {
            callbackOnAdShowed(source, posid);
        }

        @Override
        public void onAdNoShow(String source, String posid, String error) {
            callbackOnAdNoShow(source, posid, error);
        }

        @Override
        public void onAdVideoCached(String source, String posid) {
            callbackOnAdVideoCached(source, posid);
        }

        @Override
        public void onClosed() {
            callbackOnClosed();
        }

        @Override
        public void onAdClicked(String source, String posid) {
            callbackOnAdClicked(source, posid);
        }

        /**
         * Reports errors from an ad that had already started loading, then tries the next slot if
         * one is left.
         */
        @Override
        public void onError(Exception e) {
            LOG.e(TAG, "load ad failed: slot=" + GSONUtils.toJsonSafe(currentSlot) + ", e=" + e);

            callbackOnError(e);

            if (!hasNextSourceSlot()) {
                return;
            }

            // fall back to the next source slot
            try {
                // loadAd replaces currentAd; if no slot is left it throws, and that error is
                // reported as well.
                loadAd();

                // Repeats an earlier show request on the replacement ad, because the failed ad
                // never showed.
                if (showRequested && currentAd != null) {
                    currentAd.show();
                }
            } catch (Exception e1) {
                callbackOnError(e1);
            }
        }

        @Override
        public void setSDKVersion(String source, String version) {
            callbackSetSdkVersion(source, version);
        }
    }
}
