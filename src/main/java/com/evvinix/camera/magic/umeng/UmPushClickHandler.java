/*
 * Handles taps on Umeng push notifications. Launching the app, opening an activity and opening a
 * URL all go straight to the SDK's default behaviour. Only custom actions are handled here: the
 * message's extra key-value pairs are copied into a map, and when msg_type is type_mind_test the
 * mind-test web screen starts with the pushed title and home URL.
 */
package com.evvinix.camera.magic.umeng;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.ui.mindtest.MindTestWebViewActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UmPushClickHandler extends UmengNotificationClickHandler {

    /**
     * The helper argument is not stored, so the handler keeps no state of its own.
     */
    public UmPushClickHandler(UmPushHelper helper) {
    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        super.launchApp(context, msg);
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        // 获取自定义参数键值对
        Map<String, String> modelMap = new HashMap<>();
        // Each extra pair is logged and copied into modelMap, which the routing below then reads
        // by key.
        Iterator<Map.Entry<String, String>> it = msg.extra.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            Log.d("UmPushHelper", "dealWithCustomAction, key of " + key + " value = " + value);
            modelMap.put(key, value);
        }

        String msgType = modelMap.get("msg_type");
        // Only this message type opens a screen. Any other or missing msg_type goes straight to
        // the final log line. A missing title or homeUrl key is passed on as a null extra.
        if ("type_mind_test".equals(msgType)) {
            String title = modelMap.get("mindTestTitle");
            String homeUrl = modelMap.get("homeUrl");

            Intent intent = new Intent(MyApp.sInstance, MindTestWebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("home_url", homeUrl);
            // NEW_TASK is needed to start an activity from a context that is not itself an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        Log.i("UmPushHelper", "dealWithCustomAction, msg = " + msg.custom + ", msgType = " + msgType);
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
        super.openActivity(context, msg);
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        super.openUrl(context, msg);
    }

}
