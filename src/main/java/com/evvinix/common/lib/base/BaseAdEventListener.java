package com.evvinix.common.lib.base;

import android.util.Log;

import com.obmevel.android.api.OnAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class BaseAdEventListener implements OnAdEventListener {

    @Override
    public void onAdShowed(String source, String posId) {
        Map<String, String> reqParams = new HashMap<>();
        throw null;
    }

    @Override
    public void onAdClicked(String source, String posId) {
        Log.d(BaseActivity.tag, "onAdClicked, source = " + source + ", posId = " + posId);
        Map<String, String> reqParams = new HashMap<>();
        throw null;
    }

    @Override
    public void onAdNoShow(String source, String posId, String request) {
        Map<String, String> reqParams = new HashMap<>();
        throw null;
    }

    @Override
    public void onLoadSuccess(String source, String posId, String attachInfo) {
        long useTime = System.currentTimeMillis();
        throw null;
    }

    @Override
    public void setSDKVersion(String tag, String sdkVersion) {
        Log.d(BaseActivity.tag, "setSDKVersion, source = " + tag + ", sdkVersion = " + sdkVersion);
        throw null;
    }

    @Override
    public void onError(Exception e) {
        Log.e(BaseActivity.tag, "on error: " + e, e);
        throw null;
    }

    @Override
    public void onLoadFail(String source, String posId, String request) {
        Map<String, String> reqParams = new HashMap<>();
        throw null;
    }

    /**
     * Only logs source and posId when a video is cached.
     */
    @Override
    public void onAdVideoCached(String source, String posId) {
        Log.d(BaseActivity.tag, "onAdVideoCached, source = " + source + ", posId = " + posId);
    }

    @Override
    public void toLoad(String source, String posId) {
        Log.d(BaseActivity.tag, "toLoad, source = " + source + ", posId = " + posId);
        long startTime = System.currentTimeMillis();
        throw null;
    }

    @Override
    public void onClosed() {
        Log.i(BaseActivity.tag, "on closed ...");
        throw null;
    }


}
