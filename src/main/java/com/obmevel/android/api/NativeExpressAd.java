/*
 * Express native ad contract: load a number of ads, set container and slot size, listen for
 * events, show and close.
 */
package com.obmevel.android.api;

import android.view.ViewGroup;

public interface NativeExpressAd extends IAd {

    void close();

    void load(int count);

    void setContainerView(ViewGroup viewGroup);

    void setSlotViewSize(int width, int height);

    void setOnAdEventListener(OnAdEventListener onAdEventListener);

    void show();

}
