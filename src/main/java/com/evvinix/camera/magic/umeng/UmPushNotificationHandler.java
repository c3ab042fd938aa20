/*
 * Receives Umeng notification-type messages, lets the SDK's default handling show them, then logs
 * the message's extra map. The helper argument is ignored.
 */
package com.evvinix.camera.magic.umeng;

import android.content.Context;
import android.util.Log;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class UmPushNotificationHandler extends UmengMessageHandler {

    public UmPushNotificationHandler(UmPushHelper helper) {
    }

    /**
     * 处理通知类型消息
     */
    @Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        super.dealWithNotificationMessage(context, msg);
        Log.e("UmPushHelper", "um notification msg.extra" + msg.extra);
    }
}
