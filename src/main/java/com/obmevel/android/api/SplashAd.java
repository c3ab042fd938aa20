/*
 * Declares only container setup and load; unlike the other formats it has no show or close.
 */
package com.obmevel.android.api;

import android.view.ViewGroup;

/**
 * Launch ad shown in the given container; it closes itself after its count-down.
 */
public interface SplashAd extends IAd {

    void setContainerView(ViewGroup viewGroup);

    void load() throws Exception;
}
