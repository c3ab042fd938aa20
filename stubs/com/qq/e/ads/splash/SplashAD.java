// Stand-in for the GDT (Tencent) ad SDK: splash ad, shown in the container with a 5-second count-down on its skip control.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class SplashAD {

    public static final int COUNT_DOWN_SECONDS = 5;

    public Context context;
    public String posId;
    public SplashADListener listener;
    public int fetchDelay;
    public FrameLayout adView;
    public boolean dismissed;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    /**
     * The fetchDelay given to the constructor is never read, whereas the GDT SDK uses it as the
     * time limit for fetching. The expiry passed to onADLoaded is fixed at now plus 30 * 60 * 1000
     * = 1,800,000 ms.
     */
    public void fetchAndShowIn(ViewGroup container) {
        AdError error = GDTAdSdk.check(posId);
        GDTAdSdk.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            adView = GDTAdSdk.adView(container.getContext(), v -> listener.onADClicked(), v -> dismiss());
            container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            tick(COUNT_DOWN_SECONDS);
        });
    }

    public void tick(int secondsLeft) {
        if (dismissed) {
            return;
        }
        if (secondsLeft == 0) {
            dismiss();
            return;
        }
        ((TextView) adView.getChildAt(1)).setText("跳过 " + secondsLeft);
        listener.onADTick(secondsLeft * 1000L);
        GDTAdSdk.postDelayed(() -> tick(secondsLeft - 1), 1000);
    }

    public void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }
}
