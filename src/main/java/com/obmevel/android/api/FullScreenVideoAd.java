/*
 * Contract of two steps: load, which may throw, then show.
 */
package com.obmevel.android.api;

/**
 * Full-screen video ad. show may come before loading ends; the ad then shows once loaded.
 */
public interface FullScreenVideoAd extends IAd {

    void load() throws Exception;

    void show();
}
