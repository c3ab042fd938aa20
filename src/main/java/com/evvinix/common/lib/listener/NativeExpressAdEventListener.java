/*
 * Reports the lifecycle of one native ad placement to analytics. Each SDK callback builds a string
 * map through EventTrackUtils.putAdParams, with the ad kind fixed to "native" and with the
 * placement and extraInfo given at construction. It then sends that same map under one event id to
 * both MobclickAgent and TrackManager. toLoad stamps requestStartTime and onLoadSuccess subtracts
 * it, so the load time is measured from the request only when toLoad runs first. setSDKVersion
 * stores the version that every later event carries, and some callbacks also post empty messages
 * to the handler held by HandlerManager, chosen by placement.
 */
package com.evvinix.common.lib.listener;

import android.content.Context;
import android.util.Log;

import com.android.manager.track.TrackManager;
import com.obmevel.android.api.OnAdEventListener;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;

import java.util.HashMap;

public class NativeExpressAdEventListener implements OnAdEventListener {

    /**
     * Set by toLoad and read by onLoadSuccess; it stays zero until the first toLoad, so a success
     * with no earlier toLoad reports the whole current epoch time.
     */
    public long requestStartTime;
    public long loadEndTime;

    /**
     * Passed as the context to every MobclickAgent.onEvent call this listener makes.
     */
    public Context context;

    /**
     * Compared against fixed names in onAdShowed and onClosed, so it also decides which handler
     * messages are sent.
     */
    public String placement;
    public String extraInfo;

    /**
     * Null until setSDKVersion runs, so events recorded before that pass a null version to
     * putAdParams.
     */
    public String sdkVersion;

    public NativeExpressAdEventListener(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }

    /**
     * extraInfo goes unchanged into each event map; the two-argument constructor leaves it null.
     */
    public NativeExpressAdEventListener(Context context, String placement, String extraInfo) {
        this.context = context;
        this.placement = placement;
        this.extraInfo = extraInfo;
    }


    @Override
    public void onLoadSuccess(String source, String posId, String adType) {
        loadEndTime = System.currentTimeMillis();
        // Example: toLoad at 1,000 ms and success at 3,500 ms gives 2,500 ms, which formatDuration
        // turns into the "requestTime" value.
        long totalLoadTime = loadEndTime - requestStartTime;
        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.putAdParams(map, source, posId, sdkVersion, "native", placement, extraInfo);
        // Put after putAdParams, so these keys replace any same-named keys it set.
        map.put("adType",adType);
        map.put("requestTime", EventTrackUtils.formatDuration(totalLoadTime));
        MobclickAgent.onEvent(context, "eID_ad_native_ret_success", map);
        TrackManager.upload(map, "eID_ad_native_ret_success");

        Log.d("NativeExpressAdEventListener", "onLoadSuccess, source = " + source + ", posId = " + posId + ", totalLoadTime = " + totalLoadTime);
    }

    @Override
    public void onAdShowed(String source, String posId) {
        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.putAdParams(map, source, posId, sdkVersion, "native", placement, extraInfo);
        // Only the "camera_exit2_native" placement posts message 300, and it does so before the
        // show event is recorded.
        if ("camera_exit2_native".equals(placement)) {
            HandlerManager.getInstance().handler.sendEmptyMessage(300);
        }
        MobclickAgent.onEvent(context, "eID_ad_native_show", map);
        TrackManager.upload(map, "eID_ad_native_show");

        Log.d("NativeExpressAdEventListener", "onAdShowed, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onAdClicked(String source, String posId) {
        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.putAdParams(map, source, posId, sdkVersion, "native", placement, extraInfo);
        MobclickAgent.onEvent(context, "eID_ad_native_click", map);
        TrackManager.upload(map, "eID_ad_native_click");

        Log.d("NativeExpressAdEventListener", "onAdClicked, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onAdVideoCached(String source, String posId) {

        Log.d("NativeExpressAdEventListener", "onAdVideoCached, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onAdNoShow(String source, String posId, String reason) {
        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.putAdParams(map, source, posId, sdkVersion, "native", placement, extraInfo);
        map.put("adNoShowReason", reason);
        MobclickAgent.onEvent(context, "eID_ad_native_ret_no_show", map);
        TrackManager.upload(map, "eID_ad_native_ret_no_show");

        Log.d("NativeExpressAdEventListener", "onAdNoShow, source = " + source + ", posId = " + posId + ", reason = " + reason);
    }

    @Override
    public void onError(Exception e) {
        // A failure here is only logged and signalled with message 301, the same message
        // onLoadFail sends; no analytics event is recorded.
        Log.e("NativeExpressAdEventListener", "on error: " + e);
        HandlerManager.getInstance().handler.sendEmptyMessage(301);
    }

    @Override
    public void onLoadFail(String source, String posId, String reason) {
        Log.d("NativeExpressAdEventListener", "onLoadFail, source = " + source + ", posId = " + posId + ", reason = " + reason);
        // Message 301 is posted before the failure event is built, so the handler hears of the
        // failure before the tracking calls run.
        HandlerManager.getInstance().handler.sendEmptyMessage(301);

        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.putAdParams(map, source, posId, sdkVersion, "native", placement, extraInfo);
        map.put("adReqFailReason", reason);
        MobclickAgent.onEvent(context, "eID_ad_native_ret_fail", map);
        TrackManager.upload(map, "eID_ad_native_ret_fail");
    }

    @Override
    public void onClosed() {
        Log.i("NativeExpressAdEventListener", "on closed ...");
        // Every placement except "camera_setting_native" posts message 302 when the ad closes.
        if (!"camera_setting_native".equals(placement)) {
            HandlerManager.getInstance().handler.sendEmptyMessage(302);
        }
    }

    @Override
    public void setSDKVersion(String source, String sdkVersion) {
        Log.d("NativeExpressAdEventListener", "setSDKVersion, source = " + source + ", sdkVersion = " + sdkVersion);
        this.sdkVersion = sdkVersion;
    }

    @Override
    public void toLoad(String source, String adId) {
        Log.d("NativeExpressAdEventListener", "toLoad, source = " + source + ", posId = " + adId);
        // The stamp is taken before the request event is recorded, so the measured load time
        // includes the time spent on that tracking.
        requestStartTime = System.currentTimeMillis();

        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.putAdParams(map, source, adId, sdkVersion, "native", placement, extraInfo);
        MobclickAgent.onEvent(context, "eID_ad_native_req", map);
        TrackManager.upload(map, "eID_ad_native_req");
    }
}
