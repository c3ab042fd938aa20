// Stand-in for the GDT (Tencent) ad SDK: init, plus this stand-in's request check, main-looper delivery and placeholder ad view.
package com.qq.e.comm.managers;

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

import com.qq.e.comm.util.AdError;

public class GDTAdSdk {

    public static String appId;

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }

    /**
     * The error the network answers a request for posId with, or null when it fills it: the SDK
     * must be initialised with an app id, and a position id is made of digits.
     */
    public static AdError check(String posId) {
        if (appId == null || appId.isEmpty()) {
            return new AdError(4001, "SDK not initialized");
        }
        if (posId == null || !posId.matches("\\d+")) {
            return new AdError(4003, "invalid posId: " + posId);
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
        ad.setBackgroundColor(Color.LTGRAY);
        TextView word = new TextView(context);
        word.setText("AD");
        word.setGravity(Gravity.CENTER);
        ad.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("X");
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
