// Stand-in for the GDT (Tencent) ad SDK: one native ad (an image ad titled "AD") and its binding to the host's views.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeUnifiedADData {

    public static Map<String, String> ext = new HashMap<>();

    public String posId;
    public int index;
    public NativeADEventListener listener;
    public NativeADMediaListener mediaListener;
    public boolean destroyed;

    public NativeUnifiedADData(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public String getTitle() {
        return "AD";
    }

    public String getDesc() {
        return "AD " + posId + "-" + index;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImgUrl() {
        return null;
    }

    public int getPictureWidth() {
        return 1280;
    }

    public int getPictureHeight() {
        return 720;
    }

    /**
     * 1: a single image.
     */
    public int getAdPatternType() {
        return 1;
    }

    public String getECPMLevel() {
        return "";
    }

    public int getVideoDuration() {
        return 0;
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public String getCTAText() {
        return "";
    }

    /**
     * Taps on the clickable views report clicks; the exposure is reported once the binding is done.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews, List<View> customClickViews) {
        bindCTAViews(clickViews);
        GDTAdSdk.post(() -> {
            if (!destroyed && listener != null) {
                listener.onADExposed();
            }
        });
    }

    /**
     * Only stores the listener: nothing is played in mediaView, videoOption is ignored, and no
     * media callback is ever made.
     */
    public void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void bindCTAViews(List<View> views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(v -> {
                    if (!destroyed && listener != null) {
                        listener.onADClicked();
                    }
                });
            }
        }
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public void resume() {
        // an image ad has nothing paused
    }
}
