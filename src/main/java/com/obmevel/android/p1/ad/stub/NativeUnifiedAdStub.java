/*
 * Loads a unified native ad from the first usable source slot and renders it into a map of named
 * views. load and loadCache both walk the slots with loadAdFromSlot and differ only in which load
 * method the source ad gets. A slot that cannot be used makes loadAdFromSlot return null, so the
 * loop moves on to the next slot. The two sources prepare the views differently: one clears and
 * hides the container, the other makes it visible and wipes the old content first. Errors raised
 * after loading starts are only reported and do not fall back to another slot.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjNativeExpressAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtNativeUnifiedAD;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

import java.util.Map;

public class NativeUnifiedAdStub extends BasicAdStub implements INativeUnifiedAD {

    public INativeUnifiedAD currentAd;

    public MediaSlot.SourceSlot currentSlot;

    /**
     * Keys read here are "ad_container", "container", "img_poster", "img_logo", "text_title" and
     * "text_desc". It must be set before load, because loadAdFromSlot reads it with no null check.
     */
    public Map<String, View> views;

    public int slotWidth;
    public int slotHeight;
    /**
     * Stored by load and loadCache, then read by loadAdFromSlot.
     */
    public int adCount;
    public boolean isNewUserProtect;

    public NativeUnifiedAdStub(Activity activity) {
        super(activity, "InterstitialAdStub");

        adCount = 0;

        slotWidth = -1;
        slotHeight = -1;
    }

    /**
     * With only a Context, the GDT branch falls back to mContext when mActivity is null.
     */
    public NativeUnifiedAdStub(Context context) {
        super(context, "InterstitialAdStub");

        adCount = 0;

        slotWidth = -1;
        slotHeight = -1;
    }

    @Override
    public void setContainerView(Map<String, View> views) {
        this.views = views;

    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect){
        this.isNewUserProtect = isNewUserProtect;
    }

    public void setSlotViewSize(int width, int height) {
        slotWidth = width;
        slotHeight = height;
    }

    @Override
    public void load(int count) throws Exception {
        adCount = count;

        // The slot list is rebuilt only if no ad exists yet or the list is missing or empty.
        // Otherwise the list is kept, and a repeat call goes on with whatever nextSourceSlot gives
        // next.
        if (currentAd == null || mSourceSlots == null || mSourceSlots.size() == 0) {
            initSourceSlots();
        }

        INativeUnifiedAD tempAd;

        // The loop ends when a slot returns an ad, or with an exception once nextSourceSlot
        // returns null.
        do {

            MediaSlot.SourceSlot slot = nextSourceSlot();
            currentSlot = slot;
            if (slot == null) {
                throw new Exception("no suitable source slot");
            }

            tempAd = loadAdFromSlot(slot, false);

            currentAd = tempAd;
        } while (tempAd == null);
    }

    @Override
    public void loadCache(int count) throws Exception {
        adCount = count;

        if (currentAd == null || mSourceSlots == null || mSourceSlots.size() == 0) {
            initSourceSlots();
        }

        INativeUnifiedAD tempAd;

        do {

            MediaSlot.SourceSlot slot = nextSourceSlot();
            currentSlot = slot;
            if (slot == null) {
                throw new Exception("no suitable source slot");
            }

            tempAd = loadAdFromSlot(slot, true);

            currentAd = tempAd;
        } while (tempAd == null);
    }

    @Override
    public void onResume() {
        if (currentAd != null) {
            currentAd.onResume();
        }
    }

    /**
     * Returns the ad that was started, or null if the source is unsupported, unknown, or threw
     * during setup, such as a view of the wrong type or a missing view.
     */
    public final INativeUnifiedAD loadAdFromSlot(MediaSlot.SourceSlot slot, boolean isLoadCache) {
        INativeUnifiedAD tempAd = null;

        if (SourceEnum.GDT.codeEquals(slot.source)) {
            if (!GdtInit.support()) {
                LOG.e(TAG, "load gdt ad failed(unsupported) ...");
            } else {
                ensureGdtAdInited();

                try {
                    GdtNativeUnifiedAD ad = new GdtNativeUnifiedAD(mActivity == null ? mContext : mActivity);

                    // A view under "ad_container" that is not a FrameLayout throws here; the catch
                    // below turns that into a skipped slot.
                    FrameLayout container = (FrameLayout) views.get("ad_container");
                    if (container != null) {
                        // The container is hidden and emptied before the GDT ad loads, so old
                        // content is not shown while the new ad is pending.
                        container.setVisibility(View.GONE);
                        container.removeAllViews();
                    }

                    ad.setOnAdEventListener(new MyAdEventListener());

                    ad.setContainerView(views);

                    ad.setSlotId(slot.posid);

                    if (isLoadCache) {
                        ad.loadCache(adCount);
                    } else {
                        ad.load(adCount);
                    }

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

                    ViewGroup container = (ViewGroup) views.get("ad_container");
                    if (container != null) {
                        // The "container" entry must exist whenever "ad_container" exists;
                        // otherwise the null access is caught and this slot is skipped.
                        views.get("container").setVisibility(View.VISIBLE);
                        container.setVisibility(View.VISIBLE);
                        // Clears the poster, logo, title and description left over from an earlier
                        // ad before the express ad takes the container.
                        resetViews();
                        ad.setContainerView(container);
                    }

                    ad.setOnAdEventListener(new MyAdEventListener());

                    ad.setSlotId(slot.posid);

                    if(slotWidth > 0 || slotHeight > 0) {
                        ad.setSlotViewSize(slotWidth, slotHeight);
                    }

                    ad.setNewUserProtect(isNewUserProtect);

                    ad.load(adCount);

                    // The CSJ ad is shown right after load, while the GDT ad waits for its caller.
                    ad.show();

                    tempAd = ad;
                } catch (Throwable t) {
                    LOG.e(TAG, "load csj ad failed: slot=" + slot + ", e=" + t);
                }
            }
        } else {
            LOG.e(TAG, "load ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(slot));
        }
        return tempAd;
    }

    /**
     * A missing or wrongly typed view throws and the stack trace is printed; any view after the
     * failing one in this order stays uncleared.
     */
    public final void resetViews() {
        try {
            ((ImageView) views.get("img_poster")).setImageBitmap(null);
            ((ImageView) views.get("img_logo")).setImageBitmap(null);
            ((TextView) views.get("text_title")).setText("");
            ((TextView) views.get("text_desc")).setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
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
         * Only logs and reports the error; unlike the express and reward stubs, this does not move
         * on to another slot.
         */
        @Override
        public void onError(Exception e) {
            LOG.e(TAG, "load ad failed: slot=" + GSONUtils.toJsonSafe(currentSlot) + ", e=" + e);

            callbackOnError(e);
        }

        @Override
        public void setSDKVersion(String source, String version) {
            callbackSetSdkVersion(source, version);
        }
    }
}
