/*
 * Logs the outcome of Umeng push registration under the "UmPushHelper" tag. Success logs the
 * device token; failure logs the code and message.
 */
package com.evvinix.camera.magic.umeng;

import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;

public class PushRegisterCallback implements IUmengRegisterCallback {
    public final UmPushHelper helper;

    public PushRegisterCallback(UmPushHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(String deviceToken) {
        Log.i("UmPushHelper", "register success, deviceToken = " + deviceToken);
    }

    @Override
    public void onFailure(String code, String message) {
        Log.e("UmPushHelper", "register failure, code = " + code + ", message = " + message);
    }
}
