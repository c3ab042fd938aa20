/*
 * Sends tracking events as JSON POST requests and owns the single LiveDataManager. Set the static
 * mediaKey and channel before the first upload, because every call reads them. Each upload copies
 * the caller's fields, adds action, media_key and channel, and queues the request on the shared
 * OkHttp client. The client's callbacks only log the outcome. init may be called any number of
 * times.
 */
package com.android.manager.track;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts tracking events, each a map of fields under an action, to the tracking endpoint, and
 * starts the process live-time records (LiveDataManager) that it uploads.
 */
public class TrackManager {

    public static final String TAG = "TrackManager";
    /**
     * The endpoint is read from the system property "magic.track.url" when set (runs and tests
     * point it at a local server).
     */
    public static final String DEFAULT_URL = "http://track.app.example/api/track/v1";

    public static Context context;
    public static String mediaKey;
    public static String channel;
    public static LiveDataManager liveDataManager;
    /**
     * One client serves all uploads, so the requests share its connection pool and dispatcher
     * threads.
     */
    public static OkHttpClient client = new OkHttpClient();

    /**
     * Starts one LiveDataManager; later calls keep the running one.
     */
    public static void init() {
        if (liveDataManager == null) {
            liveDataManager = new LiveDataManager();
        }
    }

    /**
     * Sends the fields with the action, media key and channel off the calling thread. Errors are
     * only logged.
     */
    public static void upload(Map<String, String> params, final String action) {
        // Copying leaves the caller's map untouched. A caller's own "action" or "media_key" entry
        // is overwritten, while its own "channel" entry wins over the static one.
        Map<String, String> body = new HashMap<>(params);
        body.put("action", action);
        body.put("media_key", mediaKey);
        if (!body.containsKey("channel")) {
            body.put("channel", channel);
        }
        // The property is read on every call, so changing it redirects the next upload. The body
        // is the merged map: fields {"a":"1"} with action "open" give a, action, media_key and
        // channel.
        Request request = new Request.Builder()
                .url(System.getProperty("magic.track.url", DEFAULT_URL))
                .post(RequestBody.create(JSON.toJSONString(body), MediaType.get("application/json;charset=utf-8")))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "upload " + action + " failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "upload " + action + ": " + response.code());
                // Closing releases the connection; the body is never read, so only the status code
                // is seen.
                response.close();
            }
        });
    }
}
