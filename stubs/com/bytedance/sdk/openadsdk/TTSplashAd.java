// Stand-in for the Pangle (CSJ) ad SDK: splash ad; its view counts down 5 seconds on its skip control.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * This is a class with a public constructor; in the Pangle SDK, TTSplashAd is an interface that
 * the loader hands out.
 */
public class TTSplashAd {

    public static final int COUNT_DOWN_SECONDS = 5;

    public Context context;
    public AdInteractionListener listener;
    public FrameLayout adView;
    public boolean ended;

    public TTSplashAd(Context context) {
        this.context = context;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The view starts its count-down when handed out.
     */
    public View getSplashView() {
        if (adView == null) {
            adView = TTAdSdk.adView(context, v -> listener.onAdClicked(adView, 1), v -> end(true));
            TTAdSdk.post(() -> listener.onAdShow(adView, 1));
            tick(COUNT_DOWN_SECONDS);
        }
        return adView;
    }

    public void tick(int secondsLeft) {
        if (ended) {
            return;
        }
        if (secondsLeft == 0) {
            end(false);
            return;
        }
        ((TextView) adView.getChildAt(1)).setText("跳过 " + secondsLeft);
        TTAdSdk.postDelayed(() -> tick(secondsLeft - 1), 1000);
    }

    public void end(boolean skipped) {
        if (ended) {
            return;
        }
        ended = true;
        if (skipped) {
            listener.onAdSkip();
        } else {
            listener.onAdTimeOver();
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
