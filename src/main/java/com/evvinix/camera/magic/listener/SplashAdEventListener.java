/*
 * Turns splash-ad callbacks from the ad SDK into analytics events. Each request, result, show,
 * click and no-show builds a parameter map through EventTrackUtils.putAdParams and sends it to
 * both MobclickAgent and TrackManager under a fixed event name. setSDKVersion and toLoad store the
 * SDK version and request start time that later callbacks reuse, so events sent before
 * setSDKVersion carry a null sdkVersion. Close and error are passed on as empty messages 700 and
 * 701 to the shared HandlerManager handler.
 */
package com.evvinix.camera.magic.listener;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.manager.track.TrackManager;
import com.obmevel.android.api.OnAdEventListener;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;

import java.util.HashMap;

public class SplashAdEventListener implements OnAdEventListener {


    public Context context;
    public Activity activity;
    public View adView;
    /**
     * Set by toLoad; onLoadSuccess subtracts it to get the request duration.
     */
    public long loadStartTime;
    /**
     * Set by onLoadSuccess when the load completes.
     */
    public long loadEndTime;
    public String sdkVersion;
    public String sourcePage;

    /**
     * context and activity both hold the same Activity, and context is what the MobclickAgent
     * calls receive.
     */
    public SplashAdEventListener(Activity activity, boolean show, View adView,String sourcePage) {
        this.context = activity;
        this.activity = activity;
        this.adView = null;
        this.sourcePage = sourcePage;
    }

    @Override
    public void onLoadSuccess(String source, String posId, String adType) {
        // Hides adView only when a caller has assigned the public field.
        if(adView != null){
            adView.setVisibility(View.GONE);
        }
        loadEndTime = System.currentTimeMillis();
        // Example: toLoad at 1,000 ms and success at 3,500 ms give 2,500 ms. If toLoad never ran,
        // loadStartTime is 0 and the result is the whole current epoch time.
        long totalLoadTime = loadEndTime - loadStartTime;
        HashMap<String, String> modelMap = new HashMap<String, String>();
        // putAdParams gets source, posId, sdkVersion, the fixed "splash" type and sourcePage; keys
        // specific to this callback are added afterwards.
        EventTrackUtils.putAdParams(modelMap, source, posId, sdkVersion, "splash", sourcePage, null);
        modelMap.put("adType", adType);
        modelMap.put("requestTime", EventTrackUtils.formatDuration(totalLoadTime));
        // Every event is reported twice, once to MobclickAgent and once to TrackManager, under the
        // same event name and map.
        MobclickAgent.onEvent(context, "eID_ad_splash_ret_success", modelMap);
        TrackManager.upload(modelMap, "eID_ad_splash_ret_success");
        Log.d("SplashAdEventListener", "onLoadSuccess, source = " + source + ", posId = " + posId + ", totalLoadTime = " + totalLoadTime);
    }

    @Override
    public void onLoadFail(String source, String posId, String reason) {
        HashMap<String, String> modelMap = new HashMap<String, String>();
        EventTrackUtils.putAdParams(modelMap, source, posId, sdkVersion, "splash", sourcePage, null);
        modelMap.put("adReqFailReason", reason);
        MobclickAgent.onEvent(context, "eID_ad_splash_ret_fail", modelMap);
        TrackManager.upload(modelMap, "eID_ad_splash_ret_fail");
        Log.d("SplashAdEventListener", "onLoadFail, source = " + source + ", posId = " + posId + ", reason = " + reason);
    }

    @Override
    public void onAdVideoCached(String source, String posId) {
        Log.d("SplashAdEventListener", "onAdVideoCached, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onError(Exception e) {
        Log.e("SplashAdEventListener", "on error: " + e);
        // Posts an empty message with what=701 to the shared handler, a different code from the
        // 700 that onClosed sends.
        HandlerManager.getInstance().handler.sendEmptyMessage(701);
    }

    @Override
    public void toLoad(String source, String posId) {
        Log.d("SplashAdEventListener", "toLoad, source = " + source + ", posId = " + posId);
        // Taken after the log line, so the request duration starts here.
        loadStartTime = System.currentTimeMillis();
        HashMap<String, String> modelMap = new HashMap<String, String>();
        EventTrackUtils.putAdParams(modelMap, source, posId, sdkVersion, "splash", sourcePage, null);
        MobclickAgent.onEvent(context, "eID_ad_splash_req", modelMap);
        TrackManager.upload(modelMap, "eID_ad_splash_req");
    }

    @Override
    public void setSDKVersion(String source, String version) {
        Log.d("SplashAdEventListener", "setSDKVersion, source = " + source + ", sdkVersion = " + version);
        // Later events read this field, so the value applies to every callback that follows.
        sdkVersion = version;
    }

    @Override
    public void onAdShowed(String source, String posId) {
        HashMap<String, String> modelMap = new HashMap<String, String>();
        EventTrackUtils.putAdParams(modelMap, source, posId, sdkVersion, "splash", sourcePage, null);
        MobclickAgent.onEvent(context, "eID_ad_splash_show", modelMap);
        TrackManager.upload(modelMap, "eID_ad_splash_show");
        Log.d("SplashAdEventListener", "onAdShowed, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onAdClicked(String source, String posId) {
        Log.d("SplashAdEventListener", "onAdClicked, source = " + source + ", posId = " + posId);
        HashMap<String, String> modelMap = new HashMap<String, String>();
        EventTrackUtils.putAdParams(modelMap, source, posId, sdkVersion, "splash", sourcePage, null);
        MobclickAgent.onEvent(context, "eID_ad_splash_click", modelMap);
        TrackManager.upload(modelMap, "eID_ad_splash_click");
    }

    @Override
    public void onAdNoShow(String source, String posId, String reason) {
        HashMap<String, String> modelMap = new HashMap<String, String>();
        EventTrackUtils.putAdParams(modelMap, source, posId, sdkVersion, "splash", sourcePage, null);
        modelMap.put("adNoShowReason", reason);
        MobclickAgent.onEvent(context, "eID_ad_splash_ret_no_show", modelMap);
        TrackManager.upload(modelMap, "eID_ad_splash_ret_no_show");
        Log.d("SplashAdEventListener", "onAdNoShow, source = " + source + ", posId = " + posId + ", reason = " + reason);
    }

    @Override
    public void onClosed() {
        Log.i("SplashAdEventListener", "on closed ...");
        // Posts what=700 to the shared handler; the listener itself takes no further action on
        // close.
        HandlerManager.getInstance().handler.sendEmptyMessage(700);
    }
}
