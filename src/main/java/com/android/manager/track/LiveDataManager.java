/*
 * Tracks how long the current process has been alive and hands that data to TrackManager.upload.
 * The constructor starts a thread that wakes every 15 minutes. On each pass it adds the elapsed
 * run time to a per-day counter in SharedPreferences and updates this process's PidBean entry in a
 * JSON cache file. Once at least 4 hours have passed since the stored upload time, it builds a
 * parameter map from both stores and uploads it. Building that map deletes the day counters and
 * empties the file, so each upload carries only data gathered since the previous one.
 */
package com.android.manager.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.manager.track.bean.PidBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LiveDataManager {
    public SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    public Context context;
    /**
     * startTime stays fixed and identifies this process's PidBean entry. lastTime moves forward
     * after each successful counter update, so runLiveTime adds only the time since the previous
     * update.
     */
    public long startTime, lastTime;
    public SharedPreferences preferences;
    public Thread thread;

    private final String TAG = "LiveDataManager";
    private final String FILE_NAME = "PID_LIVE";
    private final String SP_PID = "IMEI_LIVE";
    private final String LOCAL_TIME_KEY = "IMEI_LIVE";
    private final String LOCAL_DATA_TIME = "data_time_key";
    /**
     * 4 * 3600 * 1000 = 14,400,000 ms. This fits in int arithmetic before it is widened to long.
     */
    private final long UPLOAD_INTERVAL = 4 * 3600 * 1000;//4小时上传一次


    /**
     * TrackManager.context must be set before construction, because getSharedPreferences is called
     * on it right away. Each instance starts its own loop thread.
     */
    public LiveDataManager() {
        context = TrackManager.context;
        startTime = System.currentTimeMillis();
        lastTime = startTime;
        preferences = context.getSharedPreferences(SP_PID, Context.MODE_PRIVATE);

        /**
         * 跟新进程记录信息
         */
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    runLiveTime();
                    pidLive();
                    // The stored time defaults to 0, so the first pass with no saved time uploads
                    // at once.
                    long dataTime = preferences.getLong(LOCAL_DATA_TIME, 0);
                    if (System.currentTimeMillis() - dataTime >= UPLOAD_INTERVAL) {
                        // The new time is saved before the body is built and uploaded, so the next
                        // upload waits 4 hours whatever upload does.
                        preferences.edit().putLong(LOCAL_DATA_TIME, System.currentTimeMillis()).apply();
                        Map<String, String> liveParams = getTrackBody();
                        TrackManager.upload(liveParams, LOCAL_TIME_KEY);
                    }
                    try {
                        // 15 * 60 * 1000 = 900,000 ms. An interrupt is only logged and the loop
                        // goes on.
                        Thread.sleep(15 * 60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "imei_live");
        thread.start();
    }


    /**
     * PID消息构造
     */
    private void pidLive() {
        try {
            Log.d(TAG, "pidLive");
            // readCache gives null when the file is absent and may give "" for an empty file.
            // TextUtils.isEmpty treats both as no history.
            String oldPidStr = readCache(context, FILE_NAME);
            int pid = android.os.Process.myPid();
            List<PidBean> list;
            boolean found = false;
            if (!TextUtils.isEmpty(oldPidStr)) {
                // Content not starting with "[" keeps only the text two characters past the first
                // "}", with "[" put in front. For example, {"a":1},{"b":2}] becomes [{"b":2}]. If
                // there is no "}" at index 1 or beyond, the file is cleared.
                if (!oldPidStr.startsWith("[")) {
                    int index = oldPidStr.indexOf("}");
                    if (index > 0) {
                        oldPidStr = "[" + oldPidStr.substring(index + 2);
                    } else {
                        writeCache(context, FILE_NAME, "");
                        return;
                    }
                }
                if (TextUtils.isEmpty(oldPidStr)) {
                    writeCache(context, FILE_NAME, "");
                    return;
                }
                // A parse failure throws and reaches the catch below, which empties the file.
                List<PidBean> temList = JSON.parseArray(oldPidStr, PidBean.class);
                if (temList != null) {
                    list = temList;
                    // There is no break, so every entry with this pid and start time gets its live
                    // time updated. An earlier process that had the same pid keeps its record.
                    for (PidBean pidBean : list) {
                        // Entries match on pid plus startTime formatted to the second.
                        if (pidBean.getPid() == pid && dateTimeFormat.format(new Date(startTime)).equals(pidBean.getStartTime())) {
                            found = true;
                            pidBean.setLiveTime(System.currentTimeMillis() - startTime);
                        }
                    }
                } else {
                    list = new ArrayList<>();
                }
                if (!found) {
                    PidBean pidBean = new PidBean();
                    pidBean.setStartTime(dateTimeFormat.format(new Date(startTime)));
                    pidBean.setPid(pid);
                    pidBean.setDayTime(dayFormat.format(new Date()));
                    pidBean.setLiveTime(System.currentTimeMillis() - startTime);
                    // A new entry goes to index 0, so the list is kept newest first.
                    list.add(0, pidBean);
                }
            } else {
                list = new ArrayList<>();
                PidBean pidBean = new PidBean();
                pidBean.setStartTime(dateTimeFormat.format(new Date(startTime)));
                pidBean.setPid(pid);
                pidBean.setDayTime(dayFormat.format(new Date()));
                pidBean.setLiveTime(System.currentTimeMillis() - startTime);
                list.add(pidBean);
            }
            String parseString = JSON.toJSONString(list);
            if (!TextUtils.isEmpty(parseString)) {
                writeCache(context, FILE_NAME, parseString);
            }

        } catch (Exception e) {
            // Any failure while reading, parsing or building the list discards the whole PID
            // history.
            writeCache(context, FILE_NAME, "");
        }
    }


    /**
     * 进程存活时间 按自增计算IMEI 保存在SP中
     */
    private void runLiveTime() {
        Calendar calendar = Calendar.getInstance();
        // For example, March 5 gives "3-5". That makes the key IMEI_LIVE3-5 with a value such as
        // "3-5:900000", where the part after ":" is the milliseconds added up for that day.
        String TIME_NOW = (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        // The whole span since lastTime is credited to today's key, even when part of it fell on
        // the previous day.
        long runTime = System.currentTimeMillis() - lastTime;
        String oldString = preferences.getString(LOCAL_TIME_KEY + TIME_NOW, null);
        if (oldString != null) {
            String[] oldData = oldString.split(":");
            try {
                // If the stored total isn't a number, nothing is written and lastTime stays put,
                // so the next pass counts this span again.
                String newTag = TIME_NOW + ":" + (runTime + Long.parseLong(oldData[1]));
                preferences.edit().putString(LOCAL_TIME_KEY + TIME_NOW, newTag).apply();
                lastTime = System.currentTimeMillis();
            } catch (NumberFormatException e) {
            }
        } else {
            String newTag = TIME_NOW + ":" + runTime;
            preferences.edit().putString(LOCAL_TIME_KEY + TIME_NOW, newTag).apply();
            lastTime = System.currentTimeMillis();
        }
    }


    /**
     * 获取消息体
     */
    private Map<String, String> getTrackBody() {

        Map<String, String> params = new HashMap<>();
        try {
            // Preferences also hold data_time_key. The prefix filter below keeps it out, so
            // getString is only used on day-counter keys.
            Map<String, ?> liveMap = preferences.getAll();
            if (liveMap != null && liveMap.size() > 0) {
                List<String> list = new ArrayList<>();
                Set<String> keySet = liveMap.keySet();
                for (String key : keySet) {
                    if (key.startsWith(LOCAL_TIME_KEY)) {
                        String value = preferences.getString(key, "");
                        if (!TextUtils.isEmpty(value)) {
                            list.add(value);
                            //删除已上传的数据
                            preferences.edit().remove(key).apply();
                        }
                    }
                }
                if (list.size() > 0) {
                    // The value is a JSON array of day strings, for example
                    // ["3-5:900000","3-6:1800000"].
                    params.put("all_live_time", JSON.toJSONString(list));
                }
            }

            String oldPidStr = readCache(context, FILE_NAME);
            if (!TextUtils.isEmpty(oldPidStr)) {
                //msg 置空 PID
                writeCache(context, FILE_NAME, "");
                params.put("pid_live_time", oldPidStr);

            }
            Log.d(TAG, "getTrackBody end");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    public final File getCacheFile(Context context, String fileName) {
        // The folder sits under the app's external files directory and is created on first use.
        File cacheFolder = new File(context.getExternalFilesDir("small"), "small_cache");
        File cacheFile = new File(cacheFolder, fileName);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        return cacheFile;
    }

    public String readCache(Context context, String fileName) {
        BufferedReader bufferedReader = null;
        StringBuilder result = new StringBuilder();
        File dataFile = null;
        try {
            dataFile = getCacheFile(context, fileName);
            if (!dataFile.exists()) {
                return null;
            }
            bufferedReader = new BufferedReader(new FileReader(dataFile));
            String temData;
            while ((temData = bufferedReader.readLine()) != null) {
                // Each line keeps only the text after its last "-", and the lines are joined with
                // no separator. For example, the line x-[1] yields [1].
                result.append(temData.substring(temData.lastIndexOf("-") + 1));
            }
            bufferedReader.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A read error deletes the file and returns whatever text was gathered before the
            // error.
            if (dataFile != null && dataFile.exists()) {
                dataFile.delete();
            }
        }
        return result.toString();
    }


    public void writeCache(Context context, String fileName, String content) {
        File dataFile = null;
        FileWriter fileWriter = null;
        // The class-wide lock keeps writes from all instances from running at once. readCache
        // takes no lock.
        synchronized (LiveDataManager.class) {
            try {
                dataFile = getCacheFile(context, fileName);
                // FileWriter truncates the file, so writing "" leaves it empty but present.
                fileWriter = new FileWriter(dataFile);
                fileWriter.write(content);
                fileWriter.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write deletes the file, and the next readCache then returns null.
                if (dataFile != null && dataFile.exists()) {
                    dataFile.delete();
                }
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
