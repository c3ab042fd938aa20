/*
 * Tracks full-screen video ad events for a given scene. On clicks, closes, errors and load
 * failures it also posts an empty message to the handler held by HandlerManager. The message code
 * depends on the scene: the two camera scenes get their own codes, and every other scene gets the
 * default ones. Tracking events go to MobclickAgent with the stored context and to TrackManager
 * with the same params. The params are built by EventTrackUtils.putAdParams with type fullSV, the
 * scene and the subScene. toLoad stamps loadStartTime, which onLoadSuccess turns into requestTime.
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

public class FullScreenVideoAdEventListener implements OnAdEventListener {
    private static final String TAG = "FullScreenVideoAdEventListener";

    /**
     * Passed to MobclickAgent.onEvent; nothing else here uses it.
     */
    public Context context;
    // 用于Track

    public String scene;
    /**
     * Set only by the three-argument constructor.
     */
    public String subScene;
    public String sdkVersion;

    // 广告发起请求开始时间戳
    public long loadStartTime;
    // 广告发起请求结束时间戳
    public long loadEndTime;


    /**
     * With this constructor subScene stays null, and null is passed to putAdParams.
     */
    public FullScreenVideoAdEventListener(Context context, String scene) {
        this.context = context;
        this.scene = scene;
    }

    public FullScreenVideoAdEventListener(Context context, String scene, String subScene) {
        this.context = context;
        this.scene = scene;
        this.subScene = subScene;
    }

    @Override
    public void onAdClicked(String adNetworkSDK, String adId) {
        Log.d(TAG, "onAdClicked, source = " + adNetworkSDK + ", posId = " + adId);
        // Click codes: camera_hot_exit_fsv or camera_exit_fullscreenvideo give 202, and any other
        // scene, including null, gives 200.
        int msgType = 200;
        if ("camera_hot_exit_fsv".equals(scene) ||
                "camera_exit_fullscreenvideo".equals(scene) ) {
            msgType = 202;
        }
        // The handler is looked up through HandlerManager on each call rather than kept in this
        // listener.
        HandlerManager.getInstance().handler.sendEmptyMessage(msgType);
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "fullSV", scene, subScene);
        MobclickAgent.onEvent(context, "eID_ad_fullvideo_click", params);
        TrackManager.upload(params, "eID_ad_fullvideo_click");
    }

    @Override
    public void onAdNoShow(String adNetworkSDK, String adId, String reason) {
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "fullSV", scene, subScene);
        params.put("adNoShowReason", reason);
        MobclickAgent.onEvent(context, "eID_ad_fullvideo_ret_no_show", params);
        TrackManager.upload(params, "eID_ad_fullvideo_ret_no_show");
        Log.d(TAG, "onAdNoShow, source = " + adNetworkSDK + ", posId = " + adId + ", reason = " + reason);
    }

    @Override
    public void onAdShowed(String adNetworkSDK, String adId) {
        Log.d(TAG, "onAdShowed, source = " + adNetworkSDK + ", posId = " + adId);
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "fullSV", scene, subScene);
        MobclickAgent.onEvent(context, "eID_ad_fullvideo_show", params);
        TrackManager.upload(params, "eID_ad_fullvideo_show");
    }

    @Override
    public void onAdVideoCached(String adNetworkSDK, String adId) {
        Log.d(TAG, "onAdVideoCached, source = " + adNetworkSDK + ", posId = " + adId);
    }

    @Override
    public void onClosed() {
        Log.i(TAG, "on closed ...");
        // Unlike clicks, closes tell the two camera scenes apart: camera_hot_exit_fsv gives 202,
        // camera_exit_fullscreenvideo gives 204, and others give 200.
        int msgType = 200;
        if ("camera_hot_exit_fsv".equals(scene)) {
            msgType = 202;
        } else if("camera_exit_fullscreenvideo".equals(scene)){
            msgType = 204;
        }
        HandlerManager.getInstance().handler.sendEmptyMessage(msgType);
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "on error: " + e);
        // Errors and load failures share codes, 203 for either camera scene and 201 otherwise, so
        // a receiver cannot tell them apart by code.
        int msgType = 201;
        if ("camera_hot_exit_fsv".equals(scene) ||
                "camera_exit_fullscreenvideo".equals(scene) ) {
            msgType = 203;
        }
        HandlerManager.getInstance().handler.sendEmptyMessage(msgType);
    }

    @Override
    public void onLoadFail(String adNetworkSDK, String adId, String reason) {
        Log.d(TAG, "onLoadFail, source = " + adNetworkSDK + ", posId = " + adId + ", reason = " + reason);
        // Same codes as onError; the handler message is sent before the failure is tracked.
        int msgType = 201;
        if ("camera_hot_exit_fsv".equals(scene) ||
                "camera_exit_fullscreenvideo".equals(scene) ) {
            msgType = 203;
        }
        HandlerManager.getInstance().handler.sendEmptyMessage(msgType);
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "fullSV", scene, subScene);
        params.put("adReqFailReason", reason);
        MobclickAgent.onEvent(context, "eID_ad_fullvideo_ret_fail", params);
        TrackManager.upload(params, "eID_ad_fullvideo_ret_fail");
    }

    @Override
    public void onLoadSuccess(String adNetworkSDK, String adId, String adType) {
        // Always reports requestTime, so toLoad must run first: with loadStartTime still 0 the
        // duration equals the current epoch time. Example: toLoad at 5000 ms and success at 8200
        // ms give 3200.
        loadEndTime = System.currentTimeMillis();
        long totalLoadTime = loadEndTime - loadStartTime;
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "fullSV", scene, subScene);
        params.put("adType", adType);
        //总时间
        params.put("requestTime", EventTrackUtils.formatDuration(totalLoadTime));
        MobclickAgent.onEvent(context, "eID_ad_fullvideo_ret_success", params);
        TrackManager.upload(params, "eID_ad_fullvideo_ret_success");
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
        Log.d(TAG, "toLoad, source = " + adNetworkSDK + ", posId = " + adId);
        // Each new request overwrites the stamp, so with overlapping loads a success is timed from
        // the latest toLoad.
        loadStartTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.putAdParams(params, adNetworkSDK, adId, sdkVersion, "fullSV", scene, subScene);
        MobclickAgent.onEvent(context, "eID_ad_fullvideo_req", params);
        TrackManager.upload(params, "eID_ad_fullvideo_req");
    }
}
