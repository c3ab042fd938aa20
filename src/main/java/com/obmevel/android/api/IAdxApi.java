/*
 * Entry-point contract for the ad library: one factory per ad format, each bound to an Activity
 * (native unified also to a plain Context), plus two init overloads that set up the keys, channel
 * and options.
 */
package com.obmevel.android.api;

import android.app.Activity;
import android.content.Context;

import com.obmevel.android.p1.ad.stub.NativeUnifiedAdStub;

public interface IAdxApi {
    BannerAd getBannerAd(Activity activity);

    FullScreenVideoAd getFullScreenVideoAd(Activity activity);

    InterstitialAd getInterstitialAd(Activity activity);

    NativeExpressAd getNativeExpressAd(Activity activity);

    NativeUnifiedAdStub getNativeUnifiedAdStub(Activity activity);

    NativeUnifiedAdStub getNativeUnifiedAdStub(Context context);

    RewardVideoAd getRewardVideoAd(Activity activity);

    SplashAd getSplashAd(Activity activity);
    
    void init(Context context, String mediaKey, String channel, String filename, boolean newUserProtect, boolean logEnable);
    
    void init(Context context, String mediaKey, String channel);
}
