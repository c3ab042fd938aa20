/*
 * A plain holder set on Live.foregroundNotification. JobHandlerService builds its ongoing
 * notification from all four values and skips foreground mode while none is set.
 */
package com.evvinix.camera.magic.keep.config;

import android.content.Intent;

/**
 * The ongoing notification the keep-alive service shows; a tap sends clickIntent.
 */
public class ForegroundNotification {
    public String title;
    public String content;
    public int iconResId;
    public Intent clickIntent;

    public ForegroundNotification(String title, String content, int iconResId, Intent clickIntent) {
        this.title = title;
        this.content = content;
        this.iconResId = iconResId;
        this.clickIntent = clickIntent;
    }
}
