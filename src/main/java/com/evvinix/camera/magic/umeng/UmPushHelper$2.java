package com.evvinix.camera.magic.umeng;

import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;

public class UmPushHelper$2 implements IUmengRegisterCallback {
    public final UmPushHelper helper;

    public UmPushHelper$2(UmPushHelper helper) {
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
