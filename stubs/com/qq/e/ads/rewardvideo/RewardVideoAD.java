// Stand-in for the GDT (Tencent) ad SDK: rewarded video ad, shown full screen over the activity.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {

    public Context context;
    public String posId;
    public RewardVideoADListener listener;
    public boolean volumeOn;
    public boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
        this.volumeOn = volumeOn;
    }

    public void loadAD() {
        AdError error = GDTAdSdk.check(posId);
        GDTAdSdk.post(() -> {
            if (error != null) {
                listener.onError(error);
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    /**
     * The video "plays" at once: shown, exposed, rewarded and completed; the close control ends it.
     */
    public void showAD() {
        if (!loaded) {
            GDTAdSdk.post(() -> listener.onError(new AdError(4014, "ad not loaded")));
            return;
        }
        loaded = false;
        GDTAdSdk.showFullScreen((Activity) context, v -> listener.onADClick(), v -> listener.onADClose());
        GDTAdSdk.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward();
            listener.onVideoComplete();
        });
    }
}
