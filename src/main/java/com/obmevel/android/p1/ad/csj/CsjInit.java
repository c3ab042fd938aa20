/*
 * Starts the Pangle SDK with an app id and sets the static inited flag, which BasicAdStub checks
 * so that the SDK is started only once. support lets callers skip this network when its SDK
 * classes are absent from the app.
 */
package com.obmevel.android.p1.ad.csj;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obmevel.android.p1.common.log.LOG;

public class CsjInit {

    public static boolean inited = false;

    public static void init(Context context, String appid) {
        LOG.i("CsjInit", "init: appid=" + appid);
        TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder().appId(appid).build());
        inited = true;
    }

    /**
     * Whether the Pangle SDK is in the app.
     */
    public static boolean support() {
        try {
            // Any Throwable counts as absent, so linkage errors raised while loading the class
            // also give false.
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
