// Stand-in for the GDT (Tencent) ad SDK: interstitial (pop-up) and full-screen video ad, shown over the activity.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    public Activity activity;
    public String posId;
    public UnifiedInterstitialADListener listener;
    public boolean loaded;
    public View adView;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        load(false);
    }

    public void loadFullScreenAD() {
        load(true);
    }

    public void load(boolean video) {
        AdError error = GDTAdSdk.check(posId);
        GDTAdSdk.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            loaded = true;
            listener.onADReceive();
            if (video) {
                listener.onVideoCached();
            }
        });
    }

    /**
     * Shows the same full-screen placeholder as showFullScreenAD, whereas the GDT SDK's show()
     * presents the ad as a pop-up over the activity.
     */
    public void show() {
        showFullScreenAD(activity);
    }

    /**
     * Shows a loaded ad once; the close control (or close) ends it.
     */
    public void showFullScreenAD(Activity activity) {
        if (!loaded || adView != null) {
            return;
        }
        adView = GDTAdSdk.showFullScreen(activity, v -> listener.onADClicked(), v -> {
            adView = null;
            listener.onADClosed();
        });
        GDTAdSdk.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
        });
    }

    public void close() {
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView = null;
            listener.onADClosed();
        }
    }
}
