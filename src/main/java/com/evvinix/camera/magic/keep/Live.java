/*
 * Holds static keep-alive state and the stored hour windows that decide whether each mode may run.
 * updateConfig writes a LiveConfigBean into the "live_config" preferences and, once isInit is
 * true, has JobHandlerService re-plan its job. inWindow reads the same keys back, so the key names
 * in both methods must stay in step. isMainProcess lets callers limit setup to the app's main
 * process.
 */
package com.evvinix.camera.magic.keep;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;

import com.evvinix.camera.magic.keep.config.ForegroundNotification;
import com.evvinix.camera.magic.keep.service.JobHandlerService;
import com.evvinix.camera.magic.keep.utils.Log;

import java.util.Calendar;
import java.util.List;

/**
 * Keep-alive state shared by the application and JobHandlerService.
 */
public final class Live {
    public static final String PREFS = "live_config";

    public enum RunMode {
        ENERGY, ROGUE
    }

    public interface LiveCallBack {
        void onWorking();

        void onStop();
    }

    public static boolean isInit = false;
    public static ForegroundNotification foregroundNotification;
    public static LiveCallBack liveCallBack;
    public static RunMode runMode = RunMode.ENERGY;

    public static boolean isMainProcess(Context context) {
        String processName = null;
        // From API 28 the platform reports the process name directly; on earlier versions the
        // running-process list is scanned for this process's pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        // An unknown name counts as the main process. A secondary process such as
        // "<package>:remote" gives false.
        return processName == null || processName.equals(context.getPackageName());
    }

    /**
     * Stores the hour windows of each mode and, while the service runs, re-schedules its job.
     */
    public static void updateConfig(LiveConfigBean config, Context context) {
        Log.logDebug("Live", "updateConfig " + config);
        // apply writes to disk later but updates the in-memory preferences at once, so the
        // scheduleJob call below already sees the new values.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("enable", config.enable)
                .putString("configName", config.configName)
                .putInt("pcStart", config.pcStart).putInt("pcEnd", config.pcEnd)
                .putInt("smStart", config.smStart).putInt("smEnd", config.smEnd)
                .putInt("dpgStart", config.dpgStart).putInt("dpgEnd", config.dpgEnd)
                .putInt("fdStart", config.fdStart).putInt("fdEnd", config.fdEnd)
                .putInt("jsStart", config.jsStart).putInt("jsEnd", config.jsEnd)
                .putBoolean("feEnabled", config.feEnabled)
                .putInt("smpTime", config.smpTime)
                .putInt("smpInterval", config.smpInterval)
                .apply();
        if (isInit) {
            JobHandlerService.scheduleJob(context);
        }
    }

    /**
     * True when the current hour lies in the stored window of the given mode ("pc", "sm", "dpg",
     * "fd", "js"); a 0-0 window is off.
     */
    public static boolean inWindow(Context context, String mode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The keys are the mode plus "Start" or "End", as written by updateConfig. A missing key
        // reads as 0, which makes the window empty.
        int start = prefs.getInt(mode + "Start", 0);
        int end = prefs.getInt(mode + "End", 0);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // End is exclusive: 8-20 matches 08:00 to 19:59. A window whose start is after its end,
        // such as 22-2, matches no hour.
        return prefs.getInt("enable", 0) == 1 && hour >= start && hour < end;
    }
}
