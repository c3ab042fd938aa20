/*
 * Application entry point that starts the analytics, push, remote config, ad, crash-report,
 * device-id and keep-alive libraries when any app process starts. Analytics, push, remote config,
 * the keep-alive config and the device-id SDK run in every process. Channel, media key, tracking,
 * ad-level request, face model, ADX and Bugly setup run in the main process only. Results land in
 * public static fields (channel, appKey, adLevel, adIntervalTime, oaid, miitSupported) that other
 * classes read. Remote config changes arrive through MyUmengConfigChangeListener, which rebuilds
 * the keep-alive config from remote keys.
 */
package com.evvinix.camera.magic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.android.manager.track.TrackManager;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.obmevel.android.p1.AdxApiImpl;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.AMetaUtils;
import com.tencent.bugly.Bugly;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.evvinix.camera.magic.keep.Live;
import com.evvinix.camera.magic.keep.LoggingLiveCallBack;
import com.evvinix.camera.magic.keep.LiveConfigBean;
import com.evvinix.camera.magic.keep.config.ForegroundNotification;
import com.evvinix.camera.magic.keep.service.JobHandlerService;
import com.evvinix.camera.magic.listener.OnUmengConfigChangeListener;
import com.evvinix.camera.magic.umeng.UmPushHelper;
import com.evvinix.camera.magic.umeng.RemoteConfigStatusListener;
import com.evvinix.camera.magic.umeng.PushRegisterCallback;
import com.evvinix.camera.magic.umeng.UmPushClickHandler;
import com.evvinix.camera.magic.umeng.UmPushNotificationHandler;
import com.evvinix.camera.magic.utils.MiitHelper;
import com.evvinix.camera.magic.utils.UmengConfigChangeUtils;
import com.evvinix.common.lib.Common;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.PlusFaceModelUtil;
import com.evvinix.common.lib.utils.SPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApp extends Application {
    /**
     * Set only in the main process, while sApplication below is set in every process.
     */
    public static MyApp sInstance;
    public static MyApp sApplication;
    public static String channel;
    public static String appKey;
    public static final String TAG = MyApp.class.getSimpleName();
    public static long startTime = 0;
    /**
     * Defaults to 90000 and stays there if the remote "ad_interval_time" value is missing or not
     * an integer.
     */
    public static int adIntervalTime = 90000;
    /**
     * The default of 2 applies only until the main process reads "adConfig", which yields -1 when
     * nothing is stored.
     */
    public static int adLevel = 2;
    /**
     * Receives the device id from MiitHelper after MdidSdkHelper.InitSdk and stores it in the
     * static oaid.
     */
    public MiitHelper.AppIdsUpdater appIdsUpdater = newOaid -> {
        Log.e("MiitHelper", newOaid);
        oaid = newOaid;
    };
    /**
     * Returns true only when the channel is "huawei", the device is a Huawei device and the remote
     * "hw_ad_is_open" flag is false. Outside the main process channel stays null, so the result is
     * false there.
     */
    public static boolean isHuaweiAdBlocked(Context context) {
        if ("huawei".equals(channel) && CommonUtils.isHuaweiDevice()) {
            boolean hwAdConfigOpen = UmengConfigChangeUtils.getBoolean("hw_ad_is_open");
            if (!hwAdConfigOpen) {
                return true;
            }
        }
        return false;
    }

    public static boolean miitSupported = true;
    public static String oaid = null;
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so classes in secondary dex files can load during the rest
        // of startup.
        MultiDex.install(this);
        // Prepares the device-id library with the base context ahead of the MdidSdkHelper.InitSdk
        // call at the end of onCreate.
        JLibrary.InitEntry(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        MMKV.initialize(this);
        sApplication = this;

        // 友盟远程配置、统计与推送初始化
        if (UmPushHelper.sInstance == null) {
            UmPushHelper.sInstance = new UmPushHelper();
        }
        UmPushHelper pushHelper = UmPushHelper.sInstance;
        MyUmengConfigChangeListener listener = new MyUmengConfigChangeListener();
        UMRemoteConfig.getInstance()
                .setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());
        UMRemoteConfig.getInstance().setDefaults(R.xml.cloud_config_parms);
        UMRemoteConfig.getInstance().setOnNewConfigfecthed(new RemoteConfigStatusListener(pushHelper, listener));
        String umengAppKey = ConfigInfo.getUmengAppKey(pushHelper.context, CommonUtils.getContext().getPackageName());
        // Until "firstUse" is stored as false, only a pre-init without the push secret runs; the
        // full init with the secret runs on later launches.
        if (SPUtil.getInstance().getBoolean("firstUse", true)) {
            UMConfigure.preInit(pushHelper.context, umengAppKey, CommonUtils.getMetaData(pushHelper.context, "UMENG_CHANNEL"));
        } else {
            String pushSecret = ConfigInfo.getUmengSecretKey(CommonUtils.getContext().getPackageName());
            UMConfigure.init(pushHelper.context, umengAppKey, CommonUtils.getMetaData(pushHelper.context, "UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
        }
        UMConfigure.setProcessEvent(true);
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        PushAgent pushAgent = PushAgent.getInstance(pushHelper.context);
        // A count of 0 is passed to the push agent's notification-number setting.
        pushAgent.setDisplayNotificationNumber(0);
        PushAgent.getInstance(pushHelper.context).setMessageHandler(new UmPushNotificationHandler(pushHelper));
        PushAgent.getInstance(pushHelper.context).setNotificationClickHandler(new UmPushClickHandler(pushHelper));
        // Registration is started only after the message and click handlers are set.
        pushAgent.register(new PushRegisterCallback(pushHelper));
        pushAgent.onAppStart();

        if (Live.isMainProcess(this)) {
            sInstance = this;
            channel = CommonUtils.getMetaData(this, "UMENG_CHANNEL");
            // The meta-data key depends on the package name; an empty string is used when the key
            // is missing.
            appKey = AMetaUtils.getMetaAsString(this, ConfigInfo.mediaKeyForPackage(getPackageName()), "");

            TrackManager.context = sInstance;
            TrackManager.mediaKey = appKey;
            TrackManager.channel = channel;
            TrackManager.init();
            // The returned preferences are discarded; the call only opens the "user_config" file.
            getSharedPreferences("user_config", MODE_PRIVATE);
            CommonUtils.appContext = this;
            CommonUtils.channel = CommonUtils.getMetaData(this, "UMENG_CHANNEL");
            CommonUtils.appType = "common";
            Common common = Common.getInstance();
            common.context = this;
            common.channel = channel;
            common.versionName = "2.9.1";
            // Replaces the default of 2 with the stored value, or -1 if none was stored.
            // AdConfigObserver then receives the server reply on the main thread.
            adLevel = SPUtil.getInstance().getInt("adConfig", -1);

            // 请求广告评级配置
            RetrofitFactory factory = RetrofitFactory.getInstance();
            JSONObject params = new JSONObject();
            try {
                params.put("mediaKey", "YOUR_MEDIA_KEY");
                params.put("channel", CommonUtils.channel);
                params.put("pkgname", CommonUtils.getContext().getPackageName());
                params.put("version_code", 91);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RetrofitFactory.apiService.getAdConfig(factory.toJsonRequestBody(params.toString()))
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AdConfigObserver(this));


            // Slower setup runs off the main thread: face model, first-launch time, ADX SDK and
            // Bugly.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!PlusFaceModelUtil.hasModel(sInstance)) {
                        PlusFaceModelUtil util = new PlusFaceModelUtil();
                        util.initModel(sInstance);

                    }

                    //记录用户第一次使用app的时间
                    long time = SPUtil.storage.decodeLong("first_init_time", 0L);
                    // A stored 0 means no time was recorded yet, so the first launch's time is
                    // written once and never overwritten here.
                    if (time == 0) {
                        SPUtil.storage.encode("first_init_time", System.currentTimeMillis());
                    }

                    /**
                     * 初始化adx广告sdk
                     */
                    synchronized (MyApp.class) {
                        // Locking MyApp.class makes this init wait for any other code that holds
                        // the same lock. Any Throwable is logged so a failing ad SDK does not end
                        // the thread.
                        try {
                            LOG.i(TAG, "init adx: mediaKey=" + appKey);
                            AdxApiImpl.getInstance().init(sInstance, appKey, "common", appKey, isHuaweiAdBlocked(sInstance), false);
                        } catch (Throwable e) {
                            LOG.e(TAG, "init adx failed: mediaKey=" + appKey + ", e" + e, e);
                        }
                    }

                    /**
                     * 崩溃统计sdk
                     */
                    if (!SPUtil.getInstance().getBoolean("firstUse", true)) {   //腾讯bugly初始化
                        String packageName = getPackageName();
                        String buglyAppId;
                        // An empty package name yields an empty Bugly id. Otherwise two known
                        // package names get their own ids and every other package uses the
                        // default.
                        if (TextUtils.isEmpty(packageName)) {
                            Log.w("ConfigInfo", "pkgName is null, no bugly App Id");
                            buglyAppId = "";
                        } else {
                            buglyAppId = "com.evvinix.camera.tiantian".equals(packageName) ? "BUGLY_APP_ID_A"
                                    : "com.example.mars.camera".equals(packageName) ? "BUGLY_APP_ID_B" : "BUGLY_APP_ID_DEFAULT";
                        }
                        Bugly.init(getApplicationContext(), buglyAppId, false);
                    }
                }
            }).start();
        }


        // 保活常驻通知
        String title = getString(R.string.app_name);
        String content = "智能AI变脸";
        Context context = getBaseContext();
        Intent intent = new Intent(context, MainActivity.class);

        intent.setAction("CLICK_NOTIFICATION");
        ForegroundNotification foregroundNotification = new ForegroundNotification(title, content, R.mipmap.ic_launcher, intent);

        LiveConfigBean liveConfigBean = new LiveConfigBean();

        liveConfigBean.enable = 1;
        liveConfigBean.configName = "keepalive-config";
        liveConfigBean.pcStart = 0;
        liveConfigBean.pcEnd = 24;
        liveConfigBean.smStart = 0;
        liveConfigBean.smEnd = 24;
        liveConfigBean.dpgStart = 0;
        liveConfigBean.dpgEnd = 24;
        // On Android 7.1 (N_MR1) the fd window is forced to 0–0, which leaves that mode out of
        // liveType.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            liveConfigBean.fdStart = 0;
            liveConfigBean.fdEnd = 0;
        } else {
            liveConfigBean.fdStart = 0;
            liveConfigBean.fdEnd = 24;
        }
        liveConfigBean.jsStart = 0;
        liveConfigBean.jsEnd = 24;
        liveConfigBean.feEnabled = false;
        liveConfigBean.smpTime = 5;
        liveConfigBean.smpInterval = 1800;

        //每个配置了时间段的保活方式占保活类型中的一位
        int liveType;
        // Each keep-alive mode with a non-zero window adds one bit: pc 1, sm 2, dpg 4, fd 8, js
        // 16. With the windows above the sum is 1+2+4+8+16 = 31, or 23 on Android 7.1 where the fd
        // bit is missing.
        if (liveConfigBean.pcStart == 0 && liveConfigBean.pcEnd == 0) {
            liveType = 0;
        } else {
            liveType = 1;
        }
        if (liveConfigBean.smStart != 0 || liveConfigBean.smEnd != 0) {
            liveType += 2;
        }
        if (liveConfigBean.dpgStart != 0 || liveConfigBean.dpgEnd != 0) {
            liveType += 4;
        }
        if (liveConfigBean.fdStart != 0 || liveConfigBean.fdEnd != 0) {
            liveType += 8;
        }
        if (liveConfigBean.jsStart != 0 || liveConfigBean.jsEnd != 0) {
            liveType += 16;
        }
        com.evvinix.camera.magic.keep.utils.Log.logDebug("Live", "getLiveType type = " + liveType);

        //是否开启保活sdk
        boolean isLiveEnable = liveType != 0;
        boolean isInit = Live.isInit;
        com.evvinix.camera.magic.keep.utils.Log.logDebug("Live", "init, isLiveEnable = " + isLiveEnable
                + ", isInit = " + isInit + ", enable = " + (Build.VERSION.SDK_INT < Build.VERSION_CODES.O));
        // The keep-alive service starts only when at least one mode is enabled, it was not started
        // before, and the device runs below Android 8.0 (O).
        if (isLiveEnable && !isInit && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Live.RunMode runMode = Live.RunMode.ENERGY;
            LoggingLiveCallBack liveCallBack = new LoggingLiveCallBack();
            com.evvinix.camera.magic.keep.utils.Log.logDebug("Live", "startWork liveConfigBean = " + liveConfigBean);
            // The config is applied in any process that reaches this point. The flag,
            // notification, callback and run mode are set only in the main process.
            Live.updateConfig(liveConfigBean, this);
            if (!Live.isInit && Live.isMainProcess(this)) {
                // Setting isInit first means a later onCreate in this process skips this block.
                Live.isInit = true;
                Live.foregroundNotification = foregroundNotification;
                Live.liveCallBack = liveCallBack;
                Live.runMode = runMode;
                Intent serviceIntent = new Intent(this, JobHandlerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    try {
                        // Any exception from starting the service is ignored, so app startup
                        // continues without the keep-alive service.
                        startService(serviceIntent);
                    } catch (Exception e) {
                    }
                }
            }
        }

        try {
            // Reads the value from the defaults or from the last fetched config, since auto update
            // is off. A parse failure keeps the 90000 default.
            String adInterval= UMRemoteConfig.getInstance().getConfigValue("ad_interval_time");
            adIntervalTime = Integer.parseInt(adInterval);
            LOG.d(TAG,"ad_interval_time=="+adIntervalTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MiitHelper miitHelper = new MiitHelper(appIdsUpdater);
        int initResult = MdidSdkHelper.InitSdk(getApplicationContext(), true, miitHelper);
        //以下返回码均视为设备不支持
        if (initResult == 1008612){
            miitSupported = false;
        }else if (initResult == 1008613){
            miitSupported = false;
        }else if (initResult == 1008611){
            miitSupported = false;
        }else if (initResult == 1008614){
            miitSupported = false;
        }else if (initResult == 1008615){
            miitSupported = false;
        }
        Log.d("MiitHelper","return value: "+String.valueOf(initResult));
    }


    /**
     * Registered through RemoteConfigStatusListener in onCreate. It builds a LiveConfigBean from
     * remote keys instead of the fixed 0–24 windows and passes it to Live.updateConfig with
     * sApplication, which is set in every process.
     */
    public class MyUmengConfigChangeListener implements OnUmengConfigChangeListener {
        @Override
        public void onConfigChanged() {

            LiveConfigBean liveConfigBean = new LiveConfigBean();
            liveConfigBean.enable = 1;
            liveConfigBean.configName = "keepalive-config";
            liveConfigBean.pcStart = UmengConfigChangeUtils.getInt("pcst");
            liveConfigBean.pcEnd = UmengConfigChangeUtils.getInt("pcet");
            liveConfigBean.smStart = UmengConfigChangeUtils.getInt("smst");
            liveConfigBean.smEnd = UmengConfigChangeUtils.getInt("smet");
            liveConfigBean.dpgStart = UmengConfigChangeUtils.getInt("dpgst");
            liveConfigBean.dpgEnd = UmengConfigChangeUtils.getInt("dpget");
            // As in onCreate, Android 7.1 keeps the fd window at 0–0 whatever the remote
            // "fdst"/"fdet" values are.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                liveConfigBean.fdStart = 0;
                liveConfigBean.fdEnd = 0;
            } else {
                liveConfigBean.fdStart = UmengConfigChangeUtils.getInt("fdst");
                liveConfigBean.fdEnd = UmengConfigChangeUtils.getInt("fdet");
            }

            liveConfigBean.jsStart = UmengConfigChangeUtils.getInt("jsst");
            liveConfigBean.jsEnd = UmengConfigChangeUtils.getInt("jset");

            liveConfigBean.feEnabled = UmengConfigChangeUtils.getBoolean("fe");
            liveConfigBean.smpTime = UmengConfigChangeUtils.getInt("smpt");
            liveConfigBean.smpInterval = UmengConfigChangeUtils.getInt("smpi");

            // Only the config is updated here; starting the service still depends on the checks in
            // onCreate.
            Live.updateConfig(liveConfigBean, sApplication);
        }
    }

}
