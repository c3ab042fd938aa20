// Stand-in for the Pangle (CSJ) ad SDK: ad loader; every request is answered later on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a class built straight from a context; in the Pangle SDK, TTAdNative is an interface
 * that the ad manager hands out.
 */
public class TTAdNative {

    public Context context;

    public TTAdNative(Context context) {
        this.context = context;
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener) {
        // Only the code id is checked, and nothing is fetched over the network. Every failure here
        // reports 40006, while the Pangle SDK reports the codes its server returns.
        String error = TTAdSdk.check(adSlot.getCodeId());
        TTAdSdk.post(() -> {
            if (error != null) {
                listener.onError(40006, error);
            } else {
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        String error = TTAdSdk.check(adSlot.getCodeId());
        TTAdSdk.post(() -> {
            if (error != null) {
                listener.onError(40006, error);
            } else {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                // The cached event follows the load at once, because nothing is downloaded.
                listener.onFullScreenVideoCached();
            }
        });
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        String error = TTAdSdk.check(adSlot.getCodeId());
        TTAdSdk.post(() -> {
            if (error != null) {
                listener.onError(40006, error);
            } else {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                listener.onRewardVideoCached();
            }
        });
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, listener);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, listener);
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress(adSlot, listener);
    }

    public void loadExpress(AdSlot adSlot, NativeExpressAdListener listener) {
        String error = TTAdSdk.check(adSlot.getCodeId());
        TTAdSdk.post(() -> {
            if (error != null) {
                listener.onError(40006, error);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            // At least one ad is made locally, even when adCount is 0 or less.
            for (int i = 0; i < Math.max(adSlot.getAdCount(), 1); i++) {
                ads.add(new TTNativeExpressAd(context, adSlot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
