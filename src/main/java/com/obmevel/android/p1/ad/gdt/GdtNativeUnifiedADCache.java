/*
 * Holds at most one prefetched native ad for the whole process, shared through getInstance. loadAd
 * starts a single-ad fetch unless one is already running. The SDK then calls onADLoaded or onNoAD,
 * which store the result, stamp the time and, if the fetch asked for it, pass the result to the
 * registered listener. getAdData hands out the stored ad until it ages past DEFAULT_DELAYED; after
 * that it destroys the ad and returns null.
 */
package com.obmevel.android.p1.ad.gdt;

import android.content.Context;

import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtNativeUnifiedADCache implements NativeADUnifiedListener {
    public static GdtNativeUnifiedADCache instance;
    public static int DEFAULT_DELAYED = 1000 * 60 * 10;

    public Context context;
    public NativeUnifiedAD nativeAD;
    public NativeUnifiedADData adData;
    public UnifiedADCacheListener listener;
    public boolean loading = false;
    public boolean notifyCaller = false;
    public long lastUpdateTime;

    /**
     * Only the first call's context and posId build the instance; later calls return that same
     * instance whatever posId they pass.
     */
    public static GdtNativeUnifiedADCache getInstance(Context context, String posId) {
        if (instance == null) {
            synchronized (GdtNativeUnifiedADCache.class) {
                if (instance == null) {
                    instance = new GdtNativeUnifiedADCache(context, posId);
                }
            }
        }
        return instance;
    }

    public GdtNativeUnifiedADCache(Context context, String posId) {
        this.context = context;
        nativeAD = new NativeUnifiedAD(context, posId, this);
        nativeAD.setVideoPlayPolicy(1);
        nativeAD.setVideoADContainerRender(1);
    }

    public NativeUnifiedADData getAdData() {
        // DEFAULT_DELAYED is 1000 * 60 * 10 = 600000 ms. An ad stored at time T is handed out
        // until T + 600000, then destroyed and dropped on the first call after that.
        if ((System.currentTimeMillis()- lastUpdateTime) > DEFAULT_DELAYED) {
            if (adData != null) {
                adData.destroy();
                LOG.d("GdtNativeUnifiedADCache", "getAdData mAdData=="+adData.getTitle());
                adData = null;
            }
        }
        return adData;
    }

    public void loadAd(boolean notifyCaller) {
        if (nativeAD == null) {
            return;
        }
        // A call made while a fetch is running is dropped entirely, including its notifyCaller
        // value.
        if (loading) {
            return;
        }

        loading = true;
        nativeAD.loadData(1);
        this.notifyCaller = notifyCaller;
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        // The flag is cleared before the listener runs, so the listener can start the next fetch
        // at once.
        loading = false;
        adData = list.get(0);
        if (adData != null) {
            LOG.d("GdtNativeUnifiedADCache", "onADLoaded mAdData=="+adData.getTitle());
        }
        if (listener != null && notifyCaller) {
            listener.onADLoaded(adData);
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onNoAD(AdError adError) {
        loading = false;
        adData = null;
        if (listener != null && notifyCaller) {
            listener.onNoAD(adError);
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    public void setUnifiedADCacheListener(UnifiedADCacheListener listener) {
        this.listener = listener;
    }

    public interface UnifiedADCacheListener {
        public void onADLoaded(NativeUnifiedADData adData);

        public void onNoAD(AdError adError);
    }
}
