// Stand-in for the Pangle (CSJ) ad SDK: init and the ad manager, plus this stand-in's request check, main-looper delivery and placeholder ad view.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTAdSdk {

    public static TTAdConfig config;
    public static final TTAdManager adManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        // Only stores the config, which check then reads; the Pangle SDK also starts its own setup
        // here.
        TTAdSdk.config = config;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    /**
     * The error message the network answers a request for codeId with, or null when it fills it:
     * the SDK must be initialised with an app id, and a code id is made of digits.
     */
    public static String check(String codeId) {
        if (config == null || config.getAppId() == null || config.getAppId().isEmpty()) {
            return "sdk not init";
        }
        if (codeId == null || !codeId.matches("\\d+")) {
            return "invalid code id: " + codeId;
        }
        return null;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * Placeholder creative: a solid view with the word "AD"; tapping it clicks, its second child
     * "X" closes.
     */
    public static FrameLayout adView(Context context, View.OnClickListener onClick, View.OnClickListener onClose) {
        FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(Color.DKGRAY);
        TextView word = new TextView(context);
        word.setText("AD");
        word.setTextColor(Color.WHITE);
        word.setGravity(Gravity.CENTER);
        ad.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(onClose);
        ad.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        ad.setOnClickListener(onClick);
        return ad;
    }

    /**
     * The placeholder over the whole activity; its close control takes it away, then runs onClose.
     */
    public static FrameLayout showFullScreen(Activity activity, View.OnClickListener onClick, View.OnClickListener onClose) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout ad = adView(activity, onClick, null);
        ad.getChildAt(1).setOnClickListener(v -> {
            content.removeView(ad);
            onClose.onClick(v);
        });
        content.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return ad;
    }
}
