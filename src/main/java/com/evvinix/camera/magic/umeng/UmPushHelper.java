/*
 * Captures MyApp.sApplication as its context when constructed.
 */
package com.evvinix.camera.magic.umeng;

import android.content.Context;

import com.evvinix.camera.magic.MyApp;

public class UmPushHelper {
    public static UmPushHelper sInstance;
    public Context context;

    public UmPushHelper() {
        context = MyApp.sApplication;
    }
}
