/*
 * Loads a reward video ad from the first usable slot in an ordered source slot list and passes
 * show and reward queries through to it. load starts a new load cycle when there is no ad yet or
 * after a show; loadAd then goes through the slots until one ad is built and started. If a loading
 * ad later reports an error, MyAdEventListener tries the next slot and repeats an earlier show
 * request on the new ad. showRequested has two uses: it marks the current ad as used for the next
 * load, and it triggers the show after a fallback.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;

import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjRewardVideoAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtRewardVideoAd;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

public class RewardVideoAdStub extends BasicAdStub implements RewardVideoAd {

    public RewardVideoAd currentAd;

    public MediaSlot.SourceSlot currentSlot;
    public boolean isNewUserProtect;

    /**
     * Set by show; the next load then treats the current ad as used and loads a new one.
     */
    public boolean showRequested = false;

    public RewardVideoAdStub(Activity activity) {
        super(activity, RewardVideoAdStub.class.getSimpleName());
    }

    @Override
    public synchronized void load() throws Exception {
        // New-user protection sends an error to the listener and returns without loading or
        // touching currentAd.
        if(isNewUserProtect){
            if(mOnAdEventListener != null){
                mOnAdEventListener.onError(new Exception("is new user, don't to load"));
            }
            return;
        }

        // Example: load, then show, then load again reloads, because showRequested is true.
        // Calling load twice with no show in between does nothing the second time.
        if (currentAd == null || showRequested) {
            // Cleared before loading, so a fallback inside this cycle does not show the ad unless
            // show is called again.
            showRequested = false;
            initSourceSlots();

            loadAd();
        }
    }

    /**
     * Builds the ad for each slot in turn. A slot with an unsupported or unknown source, or one
     * that throws, leaves tempAd null and the loop goes on. The loop ends with an exception when
     * nextSourceSlot returns null.
     */
    public final void loadAd() throws Exception {
        RewardVideoAd tempAd = null;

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
                        GdtRewardVideoAd ad = new GdtRewardVideoAd(mActivity);

                        ad.setOnAdEventListener(new MyAdEventListener());

                        ad.setSlotId(slot.posid);

                        ad.load();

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
                        CsjRewardVideoAd ad = new CsjRewardVideoAd(mActivity);

                        ad.setOnAdEventListener(new MyAdEventListener());

                        ad.setSlotId(slot.posid);

                        ad.load();

                        tempAd = ad;
                    } catch (Throwable t) {
                        LOG.e(TAG, "load csj ad failed: slot=" + slot + ", e=" + t);
                    }
                }
            } else {
                LOG.e(TAG, "load ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(slot));
            }

            // Set on every pass, so currentAd stays null until a slot succeeds.
            currentAd = tempAd;
        } while (tempAd == null);
    }

    @Override
    public boolean getRewarded() {
        // With no ad loaded, this reports not rewarded.
        return currentAd != null ? currentAd.getRewarded() : false;
    }

    @Override
    public void show() {
        // Set even when no ad exists yet, so an ad from a fallback slot is shown once it is ready.
        showRequested = true;

        if(currentAd != null){
            currentAd.show();
        }
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect){
        this.isNewUserProtect = isNewUserProtect;
    }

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
         * Reports the failure, then, if a slot is left, loads from it; an exception from that load
         * is reported too.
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
                loadAd();

                // The replacement is shown only if show was called before the failure.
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
