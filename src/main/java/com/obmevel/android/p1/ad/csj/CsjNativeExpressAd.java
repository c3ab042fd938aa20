/*
 * Wraps a Pangle express ad. load builds an AdSlot from the position id, count and accepted size
 * and passes it to request. The listener keeps the first ad returned and starts its render. show
 * and the render-success callback each present the ad only once the other has also happened; the
 * rendered and showRequested flags carry that shared state, and close destroys the ad and clears
 * both. Subclasses override request and present to change the ad kind and how it is displayed.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;

import java.util.List;
import java.util.Map;

/**
 * Pangle express ad rendered into the container; also stands for the native ad of the CSJ source.
 * show may come before rendering ends; the ad is then put in the container once rendered.
 */
public class CsjNativeExpressAd extends BasicAd implements NativeExpressAd, INativeUnifiedAD {

    public ViewGroup containerView;
    public int slotWidth = -1;
    public int slotHeight = -1;
    public boolean newUserProtect = false;
    public TTNativeExpressAd ttAd;
    public boolean rendered = false;
    public boolean showRequested = false;

    public CsjNativeExpressAd(Activity activity) {
        super(activity, "CsjNativeExpressAd");
    }

    @Override
    public void setContainerView(ViewGroup containerView) {
        this.containerView = containerView;
    }

    @Override
    public void setContainerView(Map<String, View> views) {
        // Takes the container stored under the "ad_container" key; if the map has no such key,
        // containerView becomes null.
        this.containerView = (ViewGroup) views.get("ad_container");
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        slotWidth = width;
        slotHeight = height;
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
        newUserProtect = isNewUserProtect;
    }

    @Override
    public void load(int count) {
        // With new-user protection on, load ends here with a load-fail callback; no toLoad
        // callback is made and no SDK request is sent.
        if (newUserProtect) {
            callbackOnLoadFail("CSJ", mPosId, "mMewUserProtect=" + newUserProtect);
            return;
        }
        callbackSetSdkVersion("CSJ", TTAdSdk.getAdManager().getSDKVersion());
        callbackToLoad("CSJ", mPosId);
        // Width and height stay -1 unless setSlotViewSize was called, and they are passed to the
        // SDK unchanged.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(mPosId).setAdCount(count)
                .setExpressViewAcceptedSize(slotWidth, slotHeight).build();
        // Uses the container's context when no activity is set, so either the activity or the
        // container must exist before load.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(mActivity != null ? mActivity : containerView.getContext());
        request(adNative, adSlot, new MyNativeExpressAdListener());
    }

    /**
     * Extension point for the request kind; CsjInterstitialAd replaces it with the interaction-ad
     * request.
     */
    public void request(TTAdNative adNative, AdSlot adSlot, TTAdNative.NativeExpressAdListener listener) {
        adNative.loadNativeExpressAd(adSlot, listener);
    }

    /**
     * Pangle keeps no cache: the ad is loaded at once.
     */
    @Override
    public void loadCache(int count) {
        load(count);
    }

    @Override
    public void onResume() {
        // an express ad has nothing paused
    }

    @Override
    public void show() {
        // The request is recorded first, so a render that finishes later still presents the ad. If
        // rendering has already finished, the ad is presented at once.
        showRequested = true;
        if (rendered) {
            present();
        }
    }

    public void present() {
        // Clearing the container first means it holds only this ad's view, even when present runs
        // more than once.
        containerView.removeAllViews();
        containerView.addView(ttAd.getExpressAdView());
    }

    @Override
    public void close() {
        // Cleared even when no ad exists, so a render that finishes after close does not present
        // anything.
        showRequested = false;
        if (ttAd != null) {
            ttAd.destroy();
            ttAd = null;
            // Reset together with the ad, so after a new load the ad must render again before show
            // can present it.
            rendered = false;
        }
    }

    public class MyNativeExpressAdListener implements TTAdNative.NativeExpressAdListener {
        @Override
        public void onError(int code, String message) {
            // Passes along whether show had already been called while the load was pending.
            callbackNoAd("CSJ", code + ":" + message, showRequested);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // Only the first ad is used, even when load(count) asked for more. Its interaction
            // listener is attached before render, so the render result reaches that listener.
            ttAd = ads.get(0);
            ttAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    callbackOnAdClicked("CSJ", mPosId);
                }

                @Override
                public void onAdShow(View view, int type) {
                    callbackOnAdShowed("CSJ", mPosId);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // Together with show, this covers both orders. If show came first, the ad is
                    // presented here; otherwise show presents it later.
                    rendered = true;
                    if (showRequested) {
                        present();
                    }
                }

                @Override
                public void onAdDismiss() {
                    // The ad is destroyed before the close is reported, so nothing is still held
                    // when the caller reacts to onClosed.
                    close();
                    callbackOnClosed();
                }
            });
            // Load success is reported before rendering starts, so it does not yet mean that
            // present can run.
            callbackOnLoadSuccess("CSJ", mPosId, TAG);
            ttAd.render();
        }
    }
}
