/*
 * Closes a resource while swallowing every failure.
 */
package com.obmevel.android.p1.common.utils;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Any Throwable is swallowed, errors included, so callers can use this in finally
            // blocks without masking an earlier exception.
            closeable.close();
        } catch (Throwable e) {
            // nothing to do
        }
    }
}
