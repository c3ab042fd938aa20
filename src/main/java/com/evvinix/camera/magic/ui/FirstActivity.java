/*
 * Shows a consent screen whose description text gets two tappable phrases, each opening
 * SettingProtocolActivity with a document title and URL. The running package name picks the text
 * resource and which pair of documents the taps open. Declining finishes the screen and ends the
 * process. Agreeing records an event, initialises the Umeng SDK with keys looked up for the
 * package, and sets the "firstUse" flag to false. It then starts SplashActivity, which reads that
 * flag to decide whether to route back here or load a splash ad.
 */
package com.evvinix.camera.magic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaychang.st.Range;
import com.jaychang.st.SimpleText;
import com.umeng.commonsdk.UMConfigure;
import com.evvinix.camera.magic.ConfigInfo;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.utils.TrackHelp;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.SPUtil;

public class FirstActivity extends Activity {

    /**
     * The six open methods share the SimpleText click-callback signature so onCreate can hand them
     * over through lambdas; the text, range and tag arguments are ignored. They start the activity
     * from the application context MyApp.sInstance rather than from an Activity, so
     * FLAG_ACTIVITY_NEW_TASK is required or startActivity throws.
     */
    public static void openTiantianAgreement(CharSequence text, Range range, Object o) {
        Intent intent = new Intent(MyApp.sInstance, SettingProtocolActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", "http://www.camera-provider.example/ttcamera/tiantian_agreement.html");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.sInstance.startActivity(intent);
    }

    public static void openTiantianPrivacy(CharSequence text, Range range, Object o) {
        Intent intent = new Intent(MyApp.sInstance, SettingProtocolActivity.class);
        intent.putExtra("title", "隐私政策");
        intent.putExtra("url", "http://www.camera-provider.example/ttcamera/tiantian_privacy.html");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.sInstance.startActivity(intent);
    }
    /**
     * Same shape as the two methods above; across all six, only the title extra and the document
     * URL change.
     */
    public static void openMarsAgreement(CharSequence text, Range range, Object o) {
        Intent intent = new Intent(MyApp.sInstance, SettingProtocolActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", "http://www.camera-provider.example/marscamera/mars_agreement.html");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.sInstance.startActivity(intent);
    }

    public static void openMarsPrivacy(CharSequence text, Range range, Object o) {
        Intent intent = new Intent(MyApp.sInstance, SettingProtocolActivity.class);
        intent.putExtra("title", "隐私政策");
        intent.putExtra("url", "http://www.camera-provider.example/marscamera/mars_privacy.html");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.sInstance.startActivity(intent);
    }

    /**
     * This pair serves every package other than the two names tested in onCreate.
     */
    public static void openCameraAgreement(CharSequence text, Range range, Object o) {
        Intent intent = new Intent(MyApp.sInstance, SettingProtocolActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", "http://www.camera-provider.example/camera/agreement.html");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.sInstance.startActivity(intent);
    }

    public static void openCameraPrivacy(CharSequence text, Range range, Object o) {
        Intent intent = new Intent(MyApp.sInstance, SettingProtocolActivity.class);
        intent.putExtra("title", "隐私政策");
        intent.putExtra("url", "http://www.camera-provider.example/camera/privacy.html");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.sInstance.startActivity(intent);    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first);
        TextView desc = findViewById(R.id.desc);

        SimpleText simpleText;

        // Each branch must keep the same order: build from the resource, then select a phrase with
        // all(...), then colour it and attach its click. textColor and onClick act on the current
        // selection, so reordering would style or link the wrong span.
        if ("com.evvinix.camera.tiantian".equals(getPackageName())) {
            simpleText = SimpleText.from(getString(R.string.simple_first_activity_tt));

            // The phrase must appear in the chosen string resource, otherwise the selection is
            // empty and no link is made.
            simpleText.all("用户许可及使用协议");
            simpleText.textColor(R.color.color_2FA1FB);
            simpleText.onClick(desc, (CharSequence text, Range range, Object o) -> openTiantianAgreement(text, range, o));

            simpleText.all("隐私政策");
            simpleText.textColor(R.color.color_2FA1FB);
            simpleText.onClick(desc, (CharSequence text, Range range, Object o) -> openTiantianPrivacy(text, range, o));
        } else if ("com.cys.mars.camera".equals(getPackageName())) {
            simpleText = SimpleText.from(getString(R.string.simple_first_activity_mar));

            simpleText.all("用户许可及使用协议");
            simpleText.textColor(R.color.color_2FA1FB);
            simpleText.onClick(desc, (CharSequence text, Range range, Object o) -> openMarsAgreement(text, range, o));

            simpleText.all("隐私政策");
            simpleText.textColor(R.color.color_2FA1FB);
            simpleText.onClick(desc, (CharSequence text, Range range, Object o) -> openMarsPrivacy(text, range, o));

        } else {
            simpleText = SimpleText.from(getString(R.string.simple_first_activity));

            simpleText.all("用户许可及使用协议");
            simpleText.textColor(R.color.color_2FA1FB);
            simpleText.onClick(desc, (CharSequence text, Range range, Object o) -> openCameraAgreement(text, range, o));

            simpleText.all("隐私政策");
            simpleText.textColor(R.color.color_2FA1FB);
            simpleText.onClick(desc, (CharSequence text, Range range, Object o) -> openCameraPrivacy(text, range, o));
        }
        // Setting the built SimpleText on desc is what shows the coloured, clickable spans;
        // onClick was given desc so the tap handling can be installed on that view.
        desc.setText(simpleText);

        // System.exit(0) after finish() ends the whole process, so nothing else started in the app
        // keeps running after the user declines.
        findViewById(R.id.no).setOnClickListener(v -> {
            finish();
            System.exit(0);
        });

        findViewById(R.id.yes).setOnClickListener(this::onAgreeClick);
    }

    /**
     * The Umeng SDK is initialised only here, after the user agrees. Writing firstUse=false before
     * starting SplashActivity makes its onCreate take the splash-ad branch, and lets its
     * handleMessage navigate instead of ignoring end messages.
     */
    public void onAgreeClick(View v) {
        TrackHelp.trackEvent("camera_activate");

        // The app key lookup takes the Application and the package name, while the secret needs
        // only the package name. The channel comes from the manifest meta-data "UMENG_CHANNEL".
        String appKey = ConfigInfo.getUmengAppKey(getApplication(), CommonUtils.getContext().getPackageName());
        String secret = ConfigInfo.getUmengSecretKey(CommonUtils.getContext().getPackageName());

        UMConfigure.init(getApplication(), appKey, CommonUtils.getMetaData(getApplication(), "UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, secret);

        SPUtil.getInstance().putBoolean("firstUse", false);

        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
