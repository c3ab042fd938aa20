/*
 * Routes the launch and shows a splash ad. While "firstUse" is true or unset, it initialises the
 * ad SDK and starts FirstActivity. Otherwise it loads an ad into splashContainer, using the slot
 * for the main launch or the switch slot, as chosen by the "is_goto_main" extra. It registers with
 * HandlerManager, and messages 700 or 701 end the splash. When firstUse is false, it sets jumped,
 * starts MainActivity if gotoMain is true, and finishes. onNewIntent clears jumped and loads a
 * fresh ad.
 */
package com.evvinix.camera.magic.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.BarParams;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OSUtils;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.AdxApiImpl;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.AMetaUtils;
import com.evvinix.camera.magic.ConfigInfo;
import com.evvinix.camera.magic.MainActivity;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.listener.SplashAdEventListener;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.SPUtil;

/**
 * 闪屏Activity：首次启动时跳转到FirstActivity，否则加载开屏广告
 */
public class SplashActivity extends AppCompatActivity implements HandlerManager.HandlerCallBack {

    public static final String TAG = SplashActivity.class.getSimpleName();
    public FrameLayout splashContainer;
    /**
     * Set once navigation has happened so later end messages are ignored; reset in onNewIntent.
     */
    public boolean jumped;
    /**
     * Defaults to true, so a launch with no extras goes on to MainActivity.
     */
    public boolean gotoMain = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 隐藏状态栏
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // barHide has just been set to FLAG_HIDE_STATUS_BAR, so on EMUI 3.x hideNavigationBar
        // evaluates to false and only the status bar is hidden.
        immersionBar.getBarParams().barHide = BarHide.FLAG_HIDE_STATUS_BAR;
        if (OSUtils.isEMUI3_x()) {
            BarParams barParams = immersionBar.getBarParams();
            BarHide barHide = barParams.barHide;
            barParams.hideNavigationBar = barHide == BarHide.FLAG_HIDE_NAVIGATION_BAR || barHide == BarHide.FLAG_HIDE_BAR;
        }
        immersionBar.init();

        setContentView(R.layout.activity_splash);

        splashContainer = findViewById(R.id.splash_container);

        ImageView icon = findViewById(R.id.iv_splash_icon);
        // Mars uses its own icon, tiantian shows none, and any other package keeps the icon set in
        // the layout.
        if ("com.cys.mars.camera".equals(getPackageName())) {
            icon.setImageResource(R.mipmap.splash_icon_trans_mar);
        } else if ("com.evvinix.camera.tiantian".equals(getPackageName())) {
            icon.setImageDrawable(null);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gotoMain = extras.getBoolean("is_goto_main", true);
        }

        // Registration must come before loadSplashAd, because a failing load posts 701 right away
        // and handleMessage only receives it while registered.
        HandlerManager.getInstance().register(this);

        if (SPUtil.getInstance().getBoolean("firstUse", true)) {
            // The meta-data name is chosen per package, and the value defaults to "" when absent.
            // Catching Throwable means an SDK init failure still lets FirstActivity start.
            String mediaKey = AMetaUtils.getMetaAsString(this, ConfigInfo.mediaKeyForPackage(getPackageName()), "");

            try {
                LOG.i(TAG, "init adx: mediaKey=" + mediaKey + ", channel = common");
                AdxApiImpl.getInstance().init(this, mediaKey, "common", mediaKey, MyApp.isHuaweiAdBlocked(this), false);
            } catch (Throwable t) {
                LOG.e(TAG, "init adx failed: mediaKey=" + mediaKey + ", e" + t, t);
            }

            Intent spIntent = new Intent();
            spIntent.setClass(this, FirstActivity.class);
            startActivity(spIntent);
        } else {
            if (gotoMain) {
                loadSplashAd("camera_splash");
            } else {
                loadSplashAd("camera_switch_splash");
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Clearing jumped lets the new ad's end message navigate. If the new intent has no extras,
        // gotoMain keeps its previous value.
        jumped = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gotoMain = extras.getBoolean("is_goto_main", true);
        }
        if (gotoMain) {
            loadSplashAd("camera_splash");
        } else {
            loadSplashAd("camera_switch_splash");
        }
    }

    @Override
    public void onDestroy() {
        splashContainer.removeAllViews();
        HandlerManager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * The listener captures gotoMain and slotId as they are at this call. Any Throwable during
     * setup or load is turned into message 701, so the splash still ends instead of waiting for an
     * ad.
     */
    public final synchronized void loadSplashAd(String slotId) {
        try {
            Log.i(TAG, "load loadSplash AD ...");
            SplashAd splashAd = AdxApiImpl.getInstance().getSplashAd(this);
            splashAd.setSlotId(slotId);
            splashAd.setContainerView(splashContainer);
            splashAd.setOnAdEventListener(new SplashAdEventListener(this, gotoMain, null, slotId));

            splashAd.load();
        } catch (Throwable t) {
            HandlerManager.getInstance().handler.sendEmptyMessage(701);
            Log.e(TAG, "load Splash AD failed: " + t, t);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void handleMessage(Message msg) {
        // Guards against acting twice: duplicate 700/701 messages, or messages arriving after
        // finish, never start MainActivity again.
        if (isFinishing() || isDestroyed() || jumped) {
            return;
        }

        switch (msg.what) {
            case 701:
            case 700:
                // While firstUse is still true the message is consumed without navigating, leaving
                // the onward flow to FirstActivity.
                if (SPUtil.getInstance().getBoolean("firstUse", true)) {
                } else {
                    jumped = true;
                    // With gotoMain false the activity only finishes, revealing whatever lies
                    // beneath it in the task.
                    if (gotoMain) {
                        startActivity(new Intent(this, MainActivity.class));
                    }
                    finish();
                }
                break;
        }
    }
}
