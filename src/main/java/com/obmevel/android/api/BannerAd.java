/*
 * Contract for banners: slot, container and size are set first, then load, which may throw, then
 * show and close.
 */
package com.obmevel.android.api;

import android.view.ViewGroup;

/**
 * Banner ad shown in the given container.
 */
public interface BannerAd extends IAd {

    void setContainerView(ViewGroup viewGroup);

    void setSlotViewSize(int width, int height);

    void load() throws Exception;

    void show();

    void close();
}
