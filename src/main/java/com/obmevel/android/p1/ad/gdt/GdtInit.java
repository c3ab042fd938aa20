/*
 * Starts the GDT SDK with the app id and sets the static inited flag, which BasicAdStub reads to
 * avoid a second start. support reports whether the SDK classes exist in the app.
 */
package com.obmevel.android.p1.ad.gdt;

import android.content.Context;

import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.comm.managers.GDTAdSdk;

public class GdtInit {

    public static boolean inited = false;

    public static void init(Context context, String appid) {
        LOG.i("GdtInit", "init: appid=" + appid);
        GDTAdSdk.init(context.getApplicationContext(), appid);
        inited = true;
    }

    /**
     * Whether the GDT SDK is in the app.
     */
    public static boolean support() {
        try {
            // Any Throwable from loading the class counts as absent.
            Class.forName("com.qq.e.comm.managers.GDTAdSdk");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
