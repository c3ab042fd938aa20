/*
 * Contract: size, load (which may throw), show and close.
 */
package com.obmevel.android.api;

/**
 * Pop-up ad over the current screen.
 */
public interface InterstitialAd extends IAd {

    void setSlotViewSize(int width, int height);

    void load() throws Exception;

    void show();

    void close();
}
