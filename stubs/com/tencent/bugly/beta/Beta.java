// Stand-in for Tencent Bugly upgrade (crashreport_upgrade): a manual check finds no new version.
package com.tencent.bugly.beta;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.bugly.Bugly;

public class Beta {
    /**
     * Unlike real Bugly, which queries its server, this always finds no update.
     */
    public static void checkUpgrade() {
        Log.i("Beta", "checkUpgrade appId=" + Bugly.appId + ": no new version");
        Context context = Bugly.applicationContext;
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                return;
            }
        }
        Toast.makeText(context, "你已经是最新版了", Toast.LENGTH_SHORT).show();
    }
}
