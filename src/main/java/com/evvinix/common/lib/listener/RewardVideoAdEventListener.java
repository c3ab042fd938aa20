/*
 * Reports the lifecycle of reward video ads to analytics. Each SDK callback builds a string map
 * through EventTrackUtils.putAdParams, with the ad kind fixed to "reward" and with no placement or
 * extra info, then sends it under one event id to both MobclickAgent and TrackManager. The
 * listener holds no Context and passes null as the context to MobclickAgent. It never posts
 * handler messages, so errors and closing only produce log lines. toLoad must run before
 * onLoadSuccess for the load time to be measured from the request.
 */
package com.evvinix.common.lib.listener;

import android.util.Log;

import com.android.manager.track.TrackManager;
import com.obmevel.android.api.OnAdEventListener;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.track.EventTrackUtils;

import java.util.HashMap;

public class RewardVideoAdEventListener implements OnAdEventListener {

    /**
     * Start of the current load, set by toLoad; a second toLoad overwrites it, so one instance
     * times only one request at a time.
     */
    public long requestStartTime;
    public long loadEndTime;

    /**
     * Set by setSDKVersion and attached to every later event; it is null before that.
     */
    public String sdkVersion;

    @Override
    public void onLoadSuccess(String source, String posId, String adType) {
        loadEndTime = System.currentTimeMillis();
        // Example: a request stamped at 10,000 ms and loaded at 12,200 ms reports 2,200 ms, which
        // formatDuration turns into the "requestTime" value.
        long totalLoadTime = loadEndTime - requestStartTime;

        HashMap<String, String> map = new HashMap<>();
        // Placement and extra info are passed as null because this listener takes no per-placement
        // setup.
        EventTrackUtils.putAdParams(map, source, posId, sdkVersion, "reward", null, null);
        map.put("adType",adType);
        map.put("requestTime", EventTrackUtils.formatDuration(totalLoadTime));
        MobclickAgent.onEvent(null, "eID_ad_reward_ret_success", map);
        TrackManager.upload(map, "eID_ad_reward_ret_success");

        Log.d("RewardVideoAdEventListener", "onLoadSuccess, source = " + source + ", posId = " + posId + ", totalLoadTime = " + totalLoadTime);
    }

    @Override
    public void onAdShowed(String source, String posId) {
        Log.d("RewardVideoAdEventListener", "onAdShowed, source = " + source + ", posId = " + posId);

        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.putAdParams(map, source, posId, sdkVersion, "reward", null, null);
        MobclickAgent.onEvent(null, "eID_ad_reward_show", map);
        TrackManager.upload(map, "eID_ad_reward_show");
    }

    @Override
    public void onAdClicked(String source, String posId) {
        Log.d("RewardVideoAdEventListener", "onAdClicked, source = " + source + ", posId = " + posId);
        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.putAdParams(map, source, posId, sdkVersion, "reward", null, null);
        MobclickAgent.onEvent(null, "eID_ad_reward_click", map);
        TrackManager.upload(map, "eID_ad_reward_click");
    }

    @Override
    public void onAdVideoCached(String source, String posId) {


        Log.d("RewardVideoAdEventListener", "onAdVideoCached, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onAdNoShow(String source, String posId, String reason) {
        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.putAdParams(map, source, posId, sdkVersion, "reward", null, null);
        // The SDK's reason string is stored as given, including null, because HashMap accepts null
        // values.
        map.put("adNoShowReason", reason);
        MobclickAgent.onEvent(null, "eID_ad_reward_ret_no_show", map);
        TrackManager.upload(map, "eID_ad_reward_ret_no_show");

        Log.d("RewardVideoAdEventListener", "onAdNoShow, source = " + source + ", posId = " + posId + ", reason = " + reason);
    }

    @Override
    public void onError(Exception e) {
        // Errors produce only a log line; no event is recorded and no handler message is sent.
        Log.e("RewardVideoAdEventListener", "on error: " + e);
    }

    @Override
    public void onLoadFail(String source, String posId, String reason) {
        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.putAdParams(map, source, posId, sdkVersion, "reward", null, null);
        // Stored under "adReqFailReason", the same key the native listener uses for failed
        // requests.
        map.put("adReqFailReason", reason);
        MobclickAgent.onEvent(null, "eID_ad_reward_ret_fail", map);
        TrackManager.upload(map, "eID_ad_reward_ret_fail");

        Log.d("RewardVideoAdEventListener", "onLoadFail, source = " + source + ", posId = " + posId + ", reason = " + reason);
    }

    @Override
    public void onClosed() {
        Log.i("RewardVideoAdEventListener", "on closed ...");
    }

    @Override
    public void setSDKVersion(String source, String sdkVersion) {
        Log.d("RewardVideoAdEventListener", "setSDKVersion, source = " + source + ", sdkVersion = " + sdkVersion);
        this.sdkVersion = sdkVersion;
    }

    @Override
    public void toLoad(String source, String adId) {
        Log.d("RewardVideoAdEventListener", "toLoad, source = " + source + ", posId = " + adId);
        // Stamped before the request event is sent, so onLoadSuccess can subtract it.
        requestStartTime = System.currentTimeMillis();

        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.putAdParams(map, source, adId, sdkVersion, "reward", null, null);
        MobclickAgent.onEvent(null, "eID_ad_reward_req", map);
        TrackManager.upload(map, "eID_ad_reward_req");
    }
}
