/*
 * Adds a map of the host's views given by key, and count-based loading, either fresh or from
 * cache, plus a resume hook.
 */
package com.obmevel.android.api;

import android.view.View;

import java.util.Map;

/**
 * Self-rendered native ad drawn into the host's views, given by key (see NativeUnifiedAdView).
 */
public interface INativeUnifiedAD extends IAd {

    void setContainerView(Map<String, View> views) throws Exception;

    void load(int count) throws Exception;

    void loadCache(int count) throws Exception;

    void onResume();
}
