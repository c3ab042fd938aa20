// Stand-in for Umeng analytics (com.umeng.umsdk:common): events are recorded in the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static PageMode pageMode;

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i("MobclickAgent", "event " + eventId + " " + params);
    }
}
