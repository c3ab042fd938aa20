// Stand-in for Tencent Bugly (crashreport_upgrade): records the app id it was set up with.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    public static Context applicationContext;
    public static String appId;
    public static boolean debug;

    /**
     * Only records the arguments and logs them; no crash handler is installed, whereas Bugly's own
     * init starts crash reporting.
     */
    public static void init(Context context, String appId, boolean debug) {
        applicationContext = context.getApplicationContext();
        Bugly.appId = appId;
        Bugly.debug = debug;
        Log.i("Bugly", "init appId=" + appId);
    }
}
