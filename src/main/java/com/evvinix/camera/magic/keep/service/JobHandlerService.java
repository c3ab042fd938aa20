/*
 * Links a foreground service and a periodic JobScheduler job into a loop. Each start command shows
 * the notification, re-plans the job and reports onWorking. Each job run starts the service again.
 * Live supplies the notification, the callback and the "js" window that decides whether a job is
 * kept at all. Destroying the service reports onStop.
 */
package com.evvinix.camera.magic.keep.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evvinix.camera.magic.keep.Live;
import com.evvinix.camera.magic.keep.config.ForegroundNotification;
import com.evvinix.camera.magic.keep.utils.Log;

/**
 * Keep-alive service: runs in the foreground with the app's notification and schedules a periodic
 * job that starts it again.
 */
public class JobHandlerService extends JobService {
    public static final int JOB_ID = 0x1001;
    public static final int NOTIFICATION_ID = 0x1002;

    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        // Outside the "js" window the pending job is cancelled, so the loop stops until a later
        // schedule falls inside the window.
        if (!Live.inWindow(context, "js")) {
            scheduler.cancel(JOB_ID);
            return;
        }
        int interval = context.getSharedPreferences(Live.PREFS, Context.MODE_PRIVATE).getInt("smpInterval", 1800);
        // The stored interval is in seconds, and the 900 floor matches the platform's 15-minute
        // minimum period. Examples: 1800 gives 1,800,000 ms, and 600 gives 900,000 ms.
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobHandlerService.class))
                .setPeriodic(Math.max(interval, 900) * 1000L)
                .build();
        // Scheduling under the same JOB_ID replaces the earlier job instead of adding a second
        // one.
        scheduler.schedule(job);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ForegroundNotification fn = Live.foregroundNotification;
        if (fn != null) {
            PendingIntent click = PendingIntent.getActivity(this, 0, fn.clickIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new Notification.Builder(this)
                    .setContentTitle(fn.title)
                    .setContentText(fn.content)
                    .setSmallIcon(fn.iconResId)
                    .setContentIntent(click)
                    .setOngoing(true)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        scheduleJob(this);
        if (Live.liveCallBack != null) {
            Live.liveCallBack.onWorking();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.logDebug("Live", "job started, run mode " + Live.runMode);
        startService(new Intent(this, JobHandlerService.class));
        // Returning false tells the scheduler the work is already done, since starting the service
        // is all this job does.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Live.liveCallBack != null) {
            Live.liveCallBack.onStop();
        }
    }
}
