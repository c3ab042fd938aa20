/*
 * Reports banner ad lifecycle events from the ad SDK to MobclickAgent and TrackManager, using the
 * same event id and parameter map for both. Each tracked callback builds its params through
 * EventTrackUtils.putAdParams with the type banner and no scene or sub-scene. It then adds its own
 * field, such as the failure reason or the ad type. sdkVersion is stored by setSDKVersion, so
 * events sent before that call pass null as the version. toLoad stamps the load start, and
 * onLoadSuccess reports the elapsed time only while requestPending is set.
 */
package com.evvinix.common.lib.listener;

import android.util.Log;

import com.android.manager.track.TrackManager;
import com.obmevel.android.api.OnAdEventListener;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.track.EventTrackUtils;

import java.util.HashMap;

public class BannerAdEventListener implements OnAdEventListener {
    private static final String TAG = "BannerAdEventListener";

    /**
     * Null until setSDKVersion runs; every tracking method reads it.
     */
    public String sdkVersion;

    // 广告发起请求开始时间戳
    public long loadStartTime;
    // 广告发起请求结束时间戳
    public long loadEndTime;
    // 用于判断是否需要为requestTime字段赋值
    public boolean requestPending;


    @Override
    public void onAdClicked(String adNetworkSDK, String adId) {
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "banner", null, null);
        // No context is held by this listener, so null is passed; the same params map then goes to
        // TrackManager.
        MobclickAgent.onEvent(null, "eID_ad_banner_click", params);
        TrackManager.upload(params, "eID_ad_banner_click");
        Log.d(TAG, "onAdClicked, source = " + adNetworkSDK + ", posId = " + adId);
    }

    @Override
    public void onAdNoShow(String adNetworkSDK, String adId, String reason) {
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "banner", null, null);
        params.put("adNoShowReason", reason);
        MobclickAgent.onEvent(null, "eID_ad_banner_ret_no_show", params);
        TrackManager.upload(params, "eID_ad_banner_ret_no_show");
        Log.d(TAG, "onAdNoShow, source = " + adNetworkSDK + ", posId = " + adId + ", reason = " + reason);
    }

    @Override
    public void onAdShowed(String adNetworkSDK, String adId) {
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "banner", null, null);
        MobclickAgent.onEvent(null, "eID_ad_banner_show", params);
        TrackManager.upload(params, "eID_ad_banner_show");
        Log.d(TAG, "onAdShowed, source = " + adNetworkSDK + ", posId = " + adId);
    }

    /**
     * The cached, closed and error callbacks only log and send no tracking event.
     */
    @Override
    public void onAdVideoCached(String adNetworkSDK, String adId) {
        Log.d(TAG, "onAdVideoCached, source = " + adNetworkSDK + ", posId = " + adId);
    }

    @Override
    public void onClosed() {
        Log.i(TAG, "on closed ...");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "on error: " + e);
    }

    @Override
    public void onLoadFail(String adNetworkSDK, String adId, String reason) {
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "banner", null, null);
        params.put("adReqFailReason", reason);
        MobclickAgent.onEvent(null, "eID_ad_banner_ret_fail", params);
        TrackManager.upload(params, "eID_ad_banner_ret_fail");
        Log.d(TAG, "onLoadFail, source = " + adNetworkSDK + ", posId = " + adId + ", reason = " + reason);
    }

    @Override
    public void onLoadSuccess(String adNetworkSDK, String adId, String adType) {
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "banner", null, null);
        params.put("adType", adType);
        // The flag is cleared first, so a second success for the same request carries no
        // requestTime. Example: toLoad at 10000 ms and success at 12500 ms give totalLoadTime
        // 2500.
        if (requestPending) {
            requestPending = false;
            loadEndTime = System.currentTimeMillis();
            long totalLoadTime = loadEndTime - loadStartTime;
            //总时间
            params.put("requestTime", EventTrackUtils.formatDuration(totalLoadTime));
        }
        MobclickAgent.onEvent(null, "eID_ad_banner_ret_success", params);
        TrackManager.upload(params, "eID_ad_banner_ret_success");
        Log.d(TAG, "onLoadSuccess, source = " + adNetworkSDK + ", posId = " + adId);
    }

    @Override
    public void setSDKVersion(String adNetworkSDK, String sdkVersion) {
        Log.d(TAG, "setSDKVersion, source = " + adNetworkSDK + ", sdkVersion = " + sdkVersion);
        // Overwrites any earlier value whatever adNetworkSDK is, so the last network to report
        // sets the version for all later events.
        this.sdkVersion = sdkVersion;
    }

    @Override
    public void toLoad(String adNetworkSDK, String adId) {
        Log.d(TAG, "toLoad, source = " + adNetworkSDK + ", posId = " + adId);
        // Stamped on every request, even when requestPending is false and the time will not be
        // reported.
        loadStartTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "banner", null, null);
        MobclickAgent.onEvent(null, "eID_ad_banner_req", params);
        TrackManager.upload(params, "eID_ad_banner_req");
    }
}
