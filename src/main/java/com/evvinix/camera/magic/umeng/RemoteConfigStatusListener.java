/*
 * Chains Umeng remote-config callbacks. A finished fetch triggers activation, and a finished
 * activation is passed to the change listener.
 */
package com.evvinix.camera.magic.umeng;

import com.evvinix.camera.magic.listener.OnUmengConfigChangeListener;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

/**
 * Auto-update is off, so a fetched config is activated here; each activation rebuilds the app's
 * config through the listener.
 */
public class RemoteConfigStatusListener implements OnConfigStatusChangedListener {
    public final UmPushHelper helper;
    public final OnUmengConfigChangeListener listener;

    public RemoteConfigStatusListener(UmPushHelper helper, OnUmengConfigChangeListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onFetchComplete() {
        UMRemoteConfig.getInstance().activeFetchConfig();
    }

    @Override
    public void onActiveComplete() {
        // With a null listener, activation completes without notifying anyone.
        if (listener != null) {
            listener.onConfigChanged();
        }
    }
}
