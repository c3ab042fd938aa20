/*
 * Tracks interstitial ad events for one scene, sending each to MobclickAgent with the stored
 * context and to TrackManager under the same event id. Parameters come from
 * EventTrackUtils.putAdParams with type inter, the scene and a null sub-scene. Per-event fields
 * such as the failure reason or the ad type are added on top. Unlike the full-screen video
 * listener, it posts no handler messages, and the cached, closed and error callbacks only log.
 * toLoad stamps loadStartTime, and onLoadSuccess reports the time since then as requestTime.
 */
package com.evvinix.common.lib.listener;

import android.content.Context;
import android.util.Log;

import com.android.manager.track.TrackManager;
import com.obmevel.android.api.OnAdEventListener;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.track.EventTrackUtils;

import java.util.HashMap;

public class InterstitialAdEventListener implements OnAdEventListener {
    private static final String TAG = "InterstitialAdEventListener";

    /**
     * Given to MobclickAgent.onEvent for every tracked event.
     */
    public Context context;

    public String scene;

    /**
     * Null until setSDKVersion runs, and passed as it stands to putAdParams.
     */
    public String sdkVersion;

    // 广告发起请求开始时间戳
    public long loadStartTime;
    // 广告发起请求结束时间戳
    public long loadEndTime;


    public InterstitialAdEventListener(Context context, String scene){
        this.context = context;
        this.scene = scene;
    }

    @Override
    public void onAdClicked(String adNetworkSDK, String adId) {
        HashMap<String, String> params = new HashMap<>();
        // No sub-scene is kept, so null is always passed in its place.
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "inter", scene, null);
        MobclickAgent.onEvent(context, "eID_ad_inter_click", params);
        TrackManager.upload(params, "eID_ad_inter_click");
        Log.d(TAG, "onAdClicked, source = " + adNetworkSDK + ", posId = " + adId);
    }

    @Override
    public void onAdNoShow(String adNetworkSDK, String adId, String reason) {
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "inter", scene, null);
        // The SDK's reason is added under adNoShowReason alongside the common ad params.
        params.put("adNoShowReason", reason);
        MobclickAgent.onEvent(context, "eID_ad_inter_ret_no_show", params);
        TrackManager.upload(params, "eID_ad_inter_ret_no_show");
        Log.d(TAG, "onAdNoShow, source = " + adNetworkSDK + ", posId = " + adId + ", reason = " + reason);
    }

    @Override
    public void onAdShowed(String adNetworkSDK, String adId) {
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "inter", scene, null);
        MobclickAgent.onEvent(context, "eID_ad_inter_show", params);
        TrackManager.upload(params, "eID_ad_inter_show");
        Log.d(TAG, "onAdShowed, source = " + adNetworkSDK + ", posId = " + adId);
    }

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
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "inter", scene, null);
        // Stored under adReqFailReason, a different key from the one used for the no-show reason.
        params.put("adReqFailReason", reason);
        MobclickAgent.onEvent(context, "eID_ad_inter_ret_fail", params);
        TrackManager.upload(params, "eID_ad_inter_ret_fail");
        Log.d(TAG, "onLoadFail, source = " + adNetworkSDK + ", posId = " + adId + ", reason = " + reason);
    }

    @Override
    public void onLoadSuccess(String adNetworkSDK, String adId, String adType) {
        // Always adds requestTime, so it measures this request only when toLoad ran before it;
        // otherwise loadStartTime is 0 or left from an older request. Example: toLoad at 1000 ms
        // and success at 1750 ms give 750.
        loadEndTime = System.currentTimeMillis();
        long totalLoadTime = loadEndTime - loadStartTime;
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "inter", scene, null);
        params.put("adType", adType);
        //总时间
        params.put("requestTime", EventTrackUtils.formatDuration(totalLoadTime));
        MobclickAgent.onEvent(context, "eID_ad_inter_ret_success", params);
        TrackManager.upload(params, "eID_ad_inter_ret_success");
        Log.d(TAG, "onLoadSuccess, source = " + adNetworkSDK + ", posId = " + adId + ", totalLoadTime = " + totalLoadTime);
    }

    @Override
    public void setSDKVersion(String adNetworkSDK, String sdkVersion) {
        Log.d(TAG, "setSDKVersion, source = " + adNetworkSDK + ", sdkVersion = " + sdkVersion);
        // Overwrites any earlier value whatever adNetworkSDK is, so the last network to report
        // sets the version for later events.
        this.sdkVersion = sdkVersion;
    }

    @Override
    public void toLoad(String adNetworkSDK, String adId) {
        // Stamped before the request is tracked, so the time spent building and sending the params
        // counts toward the reported load duration.
        loadStartTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "inter", scene, null);
        MobclickAgent.onEvent(context, "eID_ad_inter_req", params);
        TrackManager.upload(params, "eID_ad_inter_req");
        Log.d(TAG, "toLoad, source = " + adNetworkSDK + ", posId = " + adId);
    }
}
