/*
 * Callbacks across one ad's life: the SDK version and the load request, then success or failure,
 * caching, showing or not showing, clicks and closing. onError carries exceptions, and in
 * BasicAd.callbackNoAd it follows the failure reports.
 */
package com.obmevel.android.api;

/**
 * Ad lifecycle events. source is the network ("GDT", "CSJ"), posId its ad position.
 */
public interface OnAdEventListener {

    void toLoad(String source, String posId);

    void onLoadSuccess(String source, String posId, String adType);

    void onLoadFail(String source, String posId, String reason);

    void onAdShowed(String source, String posId);

    void onAdNoShow(String source, String posId, String reason);

    void onAdVideoCached(String source, String posId);

    void onClosed();

    void onAdClicked(String source, String posId);

    void onError(Exception e);

    void setSDKVersion(String source, String version);
}
