// Stand-in for Umeng common SDK set-up (com.umeng.umsdk:common): records the keys, no server.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.cconfig.UMRemoteConfig;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static String channel;
    public static boolean initialized;
    public static boolean processEvent;
    public static boolean logEnabled;

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        Log.i("UMConfigure", "preInit appKey=" + appKey + " channel=" + channel);
    }

    /**
     * Full set-up: after it the remote configuration is fetched.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // pushSecret is ignored in this stub, while the real SDK uses it to set up push.
        preInit(context, appKey, channel);
        initialized = true;
        Log.i("UMConfigure", "init deviceType=" + deviceType);
        UMRemoteConfig.getInstance().fetch();
    }

    public static void setProcessEvent(boolean enabled) {
        processEvent = enabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
