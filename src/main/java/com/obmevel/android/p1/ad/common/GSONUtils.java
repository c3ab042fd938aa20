/*
 * Turns objects into JSON text for logging through one shared Gson instance, without letting a
 * failure in serialization escape.
 */
package com.obmevel.android.p1.ad.common;

import com.google.gson.Gson;

public class GSONUtils {

    /**
     * Gson instances are thread-safe, so one static instance serves every caller.
     */
    public static final Gson GSON = new Gson();

    /**
     * JSON of the object for logs; never throws (falls back to String.valueOf).
     */
    public static String toJsonSafe(Object object) {
        try {
            return GSON.toJson(object);
        } catch (Throwable e) {
            return String.valueOf(object);
        }
    }
}
