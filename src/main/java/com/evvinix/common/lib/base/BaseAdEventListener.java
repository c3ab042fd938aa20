/*
 * Turns ad lifecycle callbacks into analytics events. The request, load success, load failure,
 * shown, not-shown and clicked callbacks each fill a map through EventTrackUtils.putAdParams, then
 * send it to both MobclickAgent and TrackManager under the same event id. The SDK version and
 * request start time are kept between callbacks, so setSDKVersion and toLoad have to run first for
 * those values to be filled in.
 */
package com.evvinix.common.lib.base;

import android.util.Log;

import com.android.manager.track.TrackManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.obmevel.android.api.OnAdEventListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BaseAdEventListener implements OnAdEventListener {

    /**
     * Stays null until setSDKVersion runs and is passed into every event's parameters.
     */
    public String sdkVersion;
    // 广告发起请求开始时间戳
    public long loadStartTime;

    @Override
    public void onAdShowed(String source, String posId) {
        Map<String, String> reqParams = new HashMap<>();
        EventTrackUtils.putAdParams(reqParams, source, posId, sdkVersion, "base", null, null);
        MobclickAgent.onEvent(null, "eID_ad_base_show", reqParams);
        TrackManager.upload(reqParams, "eID_ad_base_show");
    }

    @Override
    public void onAdClicked(String source, String posId) {
        Log.d(BaseActivity.tag, "onAdClicked, source = " + source + ", posId = " + posId);
        Map<String, String> reqParams = new HashMap<>();
        EventTrackUtils.putAdParams(reqParams, source, posId, sdkVersion, "base", null, null);
        MobclickAgent.onEvent(null, "eID_ad_base_click", reqParams);
        TrackManager.upload(reqParams, "eID_ad_base_click");
    }

    @Override
    public void onAdNoShow(String source, String posId, String reason) {
        Map<String, String> reqParams = new HashMap<>();
        EventTrackUtils.putAdParams(reqParams, source, posId, sdkVersion, "base", null, null);
        reqParams.put("adNoShowReason", reason);
        MobclickAgent.onEvent(null, "eID_ad_base_ret_no_show", reqParams);
        TrackManager.upload(reqParams, "eID_ad_base_ret_no_show");
    }

    @Override
    public void onLoadSuccess(String source, String posId, String adType) {
        long endTime = System.currentTimeMillis();
        Map<String, String> reqParams = new HashMap<>();
        EventTrackUtils.putAdParams(reqParams, source, posId, sdkVersion, "base", null, null);
        reqParams.put("adType", adType);
        // For example, toLoad at 1000 ms and success at 2500 ms give formatDuration(1500).
        reqParams.put("requestTime", EventTrackUtils.formatDuration(endTime - loadStartTime));
        MobclickAgent.onEvent(null, "eID_ad_base_ret_success", reqParams);
        TrackManager.upload(reqParams, "eID_ad_base_ret_success");
    }

    @Override
    public void setSDKVersion(String source, String sdkVersion) {
        Log.d(BaseActivity.tag, "setSDKVersion, source = " + source + ", sdkVersion = " + sdkVersion);
        this.sdkVersion = sdkVersion;
    }

    @Override
    public void onError(Exception e) {
        // Errors are only logged and send no analytics event.
        Log.e(BaseActivity.tag, "on error: " + e, e);
    }

    @Override
    public void onLoadFail(String source, String posId, String reason) {
        Map<String, String> reqParams = new HashMap<>();
        EventTrackUtils.putAdParams(reqParams, source, posId, sdkVersion, "base", null, null);
        reqParams.put("adReqFailReason", reason);
        MobclickAgent.onEvent(null, "eID_ad_base_ret_fail", reqParams);
        TrackManager.upload(reqParams, "eID_ad_base_ret_fail");
    }

    @Override
    public void onAdVideoCached(String source, String posId) {
        Log.d(BaseActivity.tag, "onAdVideoCached, source = " + source + ", posId = " + posId);
    }

    @Override
    public void toLoad(String source, String posId) {
        Log.d(BaseActivity.tag, "toLoad, source = " + source + ", posId = " + posId);
        // Stored before the request event is sent. A second toLoad before success restarts the
        // clock.
        loadStartTime = System.currentTimeMillis();
        Map<String, String> reqParams = new HashMap<>();
        EventTrackUtils.putAdParams(reqParams, source, posId, sdkVersion, "base", null, null);
        MobclickAgent.onEvent(null, "eID_ad_base_req", reqParams);
        TrackManager.upload(reqParams, "eID_ad_base_req");
    }

    @Override
    public void onClosed() {
        Log.i(BaseActivity.tag, "on closed ...");
    }


}
