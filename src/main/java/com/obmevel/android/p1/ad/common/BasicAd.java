/*
 * Shared state and event relays for ads built on one network. Subclasses set TAG, receive mPosId
 * through setSlotId, and report every event through the callback methods. Each callback checks for
 * a missing listener, so an ad without a listener runs silently. callbackNoAd groups the reports
 * for a failed request into one call in a fixed order.
 */
package com.obmevel.android.p1.ad.common;

import android.app.Activity;
import android.content.Context;

import com.obmevel.android.api.OnAdEventListener;

/**
 * Base of the per-network ads: the network position id, the listener, and the callbacks to it.
 */
public abstract class BasicAd {

    /**
     * Subclasses may overwrite TAG after the constructor, as CsjBannerAd does, and it is also
     * passed as the ad type on load success.
     */
    public String TAG;
    /**
     * mActivity is null when the Context constructor gets a non-Activity context, and subclasses
     * that show through mActivity need an Activity.
     */
    public Activity mActivity;
    public Context mContext;
    /**
     * mPosId stays null until setSlotId is called, and both the callbacks and the network request
     * use it.
     */
    public String mPosId;
    public OnAdEventListener mOnAdEventListener;

    public BasicAd(Activity activity, String tag) {
        this.TAG = tag;
        this.mActivity = activity;
        this.mContext = activity;
    }

    public BasicAd(Context context, String tag) {
        this.TAG = tag;
        this.mContext = context;
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    public void setSlotId(String posId) {
        this.mPosId = posId;
    }

    public void setOnAdEventListener(OnAdEventListener onAdEventListener) {
        this.mOnAdEventListener = onAdEventListener;
    }

    /**
     * Every callback below follows the same pattern: it forwards only when a listener is set and
     * otherwise does nothing.
     */
    public void callbackToLoad(String source, String posId) {
        if (mOnAdEventListener != null) mOnAdEventListener.toLoad(source, posId);
    }

    public void callbackOnLoadSuccess(String source, String posId, String adType) {
        if (mOnAdEventListener != null) mOnAdEventListener.onLoadSuccess(source, posId, adType);
    }

    public void callbackOnLoadFail(String source, String posId, String reason) {
        if (mOnAdEventListener != null) mOnAdEventListener.onLoadFail(source, posId, reason);
    }

    public void callbackOnAdShowed(String source, String posId) {
        if (mOnAdEventListener != null) mOnAdEventListener.onAdShowed(source, posId);
    }

    public void callbackOnAdNoShow(String source, String posId, String reason) {
        if (mOnAdEventListener != null) mOnAdEventListener.onAdNoShow(source, posId, reason);
    }

    public void callbackOnAdVideoCached(String source, String posId) {
        if (mOnAdEventListener != null) mOnAdEventListener.onAdVideoCached(source, posId);
    }

    public void callbackOnClosed() {
        if (mOnAdEventListener != null) mOnAdEventListener.onClosed();
    }

    public void callbackOnAdClicked(String source, String posId) {
        if (mOnAdEventListener != null) mOnAdEventListener.onAdClicked(source, posId);
    }

    public void callbackOnError(Exception e) {
        if (mOnAdEventListener != null) mOnAdEventListener.onError(e);
    }

    public void callbackSetSdkVersion(String source, String version) {
        if (mOnAdEventListener != null) mOnAdEventListener.setSDKVersion(source, version);
    }

    /**
     * A network answered without an ad: reported as a load failure, and as an error so that the
     * stub falls back to its next source; a show already asked for is reported as not shown.
     */
    public void callbackNoAd(String source, String reason, boolean showRequested) {
        // The order is load failure, then no-show if one was asked for, then the error. Example:
        // Pangle code 40001 with message "no ad" gives the reason "40001:no ad".
        callbackOnLoadFail(source, mPosId, reason);
        if (showRequested) {
            callbackOnAdNoShow(source, mPosId, reason);
        }
        callbackOnError(new Exception("load AD failed: " + reason));
    }
}
