// Stand-in for Umeng remote config (com.umeng.umsdk:abtest): answers from the defaults XML; a fetch finds no server values.
package com.umeng.cconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    public static UMRemoteConfig instance;

    public RemoteConfigSettings settings = new RemoteConfigSettings();
    public int defaultsRes;
    public Map<String, String> defaults;
    public OnConfigStatusChangedListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMRemoteConfig getInstance() {
        if (instance == null) {
            instance = new UMRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized void setDefaults(int xmlRes) {
        defaultsRes = xmlRes;
        defaults = null;
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    public synchronized String getConfigValue(String key) {
        if (defaults == null) {
            defaults = readDefaults(defaultsRes);
        }
        return defaults.get(key);
    }

    /**
     * Called once the SDK is set up: the fetch completes on the main looper, and with auto-update
     * on it is activated at once.
     */
    public void fetch() {
        handler.post(() -> {
            if (listener != null) {
                listener.onFetchComplete();
            }
            if (settings.autoUpdateModeEnabled) {
                activeFetchConfig();
            }
        });
    }

    public void activeFetchConfig() {
        handler.post(() -> {
            if (listener != null) {
                listener.onActiveComplete();
            }
        });
    }

    /**
     * Only "entry" elements holding "key" and "value" children are read, and a failed read leaves
     * the map empty rather than throwing.
     */
    public static Map<String, String> readDefaults(int xmlRes) {
        Map<String, String> result = new HashMap<>();
        if (xmlRes == 0) {
            return result;
        }
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = context.getResources().getXml(xmlRes);
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    result.put(key, value);
                    key = null;
                    value = null;
                }
            }
            parser.close();
        } catch (Exception e) {
            Log.e("UMRemoteConfig", "cannot read defaults", e);
        }
        return result;
    }
}
