/*
 * Base for the app's activities. onCreate locks portrait, inflates the subclass layout, styles the
 * status bar and binds views, then runs initViews before initData and reports the app start to the
 * push agent. The class also shares a file through a system send intent, collects file paths
 * recursively, and loads full-screen video and native express ads, keeping the latest ad of each
 * kind in a field. onDestroy closes the interstitial ad and unregisters the activity from the
 * shared HandlerManager.
 */
package com.evvinix.common.lib.base;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.AdxApiImpl;
import com.umeng.message.PushAgent;
import com.evvinix.common.lib.R;
import com.evvinix.common.lib.listener.FullScreenVideoAdEventListener;
import com.evvinix.common.lib.listener.NativeExpressAdEventListener;
import com.evvinix.common.lib.manager.HandlerManager;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements HandlerManager.HandlerCallBack {
    public static final String tag = BaseActivity.class.getSimpleName();

    /**
     * Closed and cleared in onDestroy. nativeExpressAd and fullScreenVideoAd hold the most
     * recently loaded ad of their kind.
     */
    public InterstitialAd interstitialAd = null;
    public NativeExpressAd nativeExpressAd = null;
    public FullScreenVideoAd fullScreenVideoAd = null;
    /**
     * The window's android.R.id.content container, looked up after setContentView. It is null if
     * that lookup threw.
     */
    public FrameLayout contentView;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    public void shareFile(String filePath) {
        String fileType;

        // The check is case-sensitive and only looks at the end of the path: photo.jpg is shared
        // as an image, while photo.JPG or photo.png is shared as video.
        if (filePath.endsWith("jpg")) {
            fileType = "image/*";
        } else {
            fileType = "video/*";
        }
        Share2.Builder builder = new Share2.Builder(this);
        builder.contentType = fileType;
        // A null Uri from FileUtil makes the check below fail, so nothing is sent.
        builder.shareFileUri = FileUtil.getFileUri(this, fileType, new File(filePath));
        builder.title = getString(R.string.app_name);
        Share2 share = builder.build();

        // check that the share request is complete
        boolean valid;
        // A null activity or an empty contentType stops the share. With "text/plain", contentText
        // must be non-empty; otherwise shareFileUri must be non-null. Each failure logs and returns
        // before an intent is built.
        if (share.activity == null) {
            Log.e("Share2", "activity is null.");
            valid = false;
        } else if (!TextUtils.isEmpty(share.contentType)) {
            if ("text/plain".equals(share.contentType)) {
                if (TextUtils.isEmpty(share.contentText)) {
                    Log.e("Share2", "Share text context is empty.");
                    valid = false;
                } else {
                    valid = true;
                }
            } else if (share.shareFileUri == null) {
                Log.e("Share2", "Share file path is null.");
                valid = false;
            } else {
                valid = true;
            }
        } else {
            Log.e("Share2", "Share content type is empty.");
            valid = false;
        }
        if (!valid) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("android.intent.category.DEFAULT");
        // An explicit target is set only when both package and class names are given; otherwise
        // the system resolves any matching app.
        if (!TextUtils.isEmpty(share.componentPackageName) && !TextUtils.isEmpty(share.componentClassName)) {
            intent.setComponent(new ComponentName(share.componentPackageName, share.componentClassName));
        }
        int shareType;
        // contentType picks the intent shape. "text/plain" sends contentText as text, the four
        // media types send shareFileUri as a stream, and anything else leaves intent null and
        // stops the share.
        switch (share.contentType) {
            case "audio/*":
                shareType = 2;
                break;
            case "*/*":
                shareType = 4;
                break;
            case "video/*":
                shareType = 3;
                break;
            case "text/plain":
                shareType = 0;
                break;
            case "image/*":
                shareType = 1;
                break;
            default:
                shareType = -1;
                break;
        }
        // Code 0 is text and codes 1 to 4 are all handled alike as streams, so the numbers only
        // separate text, media and unsupported types.
        if (shareType != 0) {
            if (shareType != 1 && shareType != 2 && shareType != 3 && shareType != 4) {
                Log.e("Share2", share.contentType + " is not support share type.");
                intent = null;
            } else {
                intent.setAction("android.intent.action.SEND");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setType(share.contentType);
                intent.putExtra("android.intent.extra.STREAM", share.shareFileUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Read permission is granted so the receiving app can open the content Uri that
                // belongs to this app.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.d("Share2", "Share uri: " + share.shareFileUri.toString());
            }
        } else {
            intent.putExtra("android.intent.extra.TEXT", share.contentText);
            intent.setType("text/plain");
        }
        if (intent == null) {
            Log.e("Share2", "shareBySystem cancel.");
            return;
        }
        if (share.title == null) {
            share.title = "";
        }
        // With forcedUseSystemChooser set, the intent is wrapped in a chooser titled title, which
        // was replaced by "" if null.
        if (share.forcedUseSystemChooser) {
            intent = Intent.createChooser(intent, share.title);
        }
        // If no app resolves the intent, nothing happens, and start failures are only logged. When
        // requestCode is not -1, the result returns through onActivityResult with that code.
        if (intent.resolveActivity(share.activity.getPackageManager()) != null) {
            try {
                if (share.requestCode != -1) {
                    share.activity.startActivityForResult(intent, share.requestCode);
                } else {
                    share.activity.startActivity(intent);
                }
            } catch (Exception e) {
                Log.e("Share2", Log.getStackTraceString(e));
            }
        }
    }


    /**
     * Posts an empty task to the shared handler one second ahead. It returns at once and does not
     * delay the caller.
     */
    public final void pauseBriefly() {
        HandlerManager.getInstance().handler.postDelayed(() -> {
        }, 1000);
    }


    /**
     * Adds every entry under dir depth-first, each directory before its contents, with files and
     * directories both listed. For example, dir/a holding b gives dir/a, then dir/a/b. A dir that
     * cannot be listed adds nothing.
     */
    public void collectFilePaths(List<String> inPaths, File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : dir.listFiles()) {
                inPaths.add(file.getPath());
                if (file.exists()) {
                    File[] children = file.listFiles();
                    // Empty directories are added but not descended into, and plain files return
                    // null from listFiles.
                    if (children != null && children.length > 0) {
                        collectFilePaths(inPaths, file);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutId());
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarDarkFont(true, 0.2f);
        bar.init();

        // Binding follows setContentView so views exist to bind, and precedes initViews so
        // subclasses see bound fields there.
        ButterKnife.bind(this);

        initViews();
        initData();
        PushAgent.getInstance(this).onAppStart();
        try {
            // If the lookup throws, contentView stays null, so code that uses it has to check for
            // null.
            this.contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            this.contentView = null;
        }
        pauseBriefly();
    }

    @Override
    public void onDestroy() {
        // The ad is closed before super.onDestroy, and the field is nulled so the closed ad is no
        // longer referenced.
        if (null != this.interstitialAd) {
            this.interstitialAd.close();
            this.interstitialAd = null;
        }

        HandlerManager.getInstance().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume：" + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(tag, "onStop");
    }


    /**
     * These four load methods are synchronized on the activity, so loads started from different
     * threads run one at a time.
     */
    public synchronized void loadFullScreenAd(String slotId) {
        pauseBriefly();

        try {
            Log.i(tag, "load fullscreen AD ...");
            FullScreenVideoAd ad = AdxApiImpl.getInstance().getFullScreenVideoAd(this);
            ad.setSlotId(slotId);
            ad.setOnAdEventListener(new FullScreenVideoAdEventListener(this, slotId));
            ad.load();
            // The field is assigned only after load returns; if load throws, the previous ad is
            // kept.
            this.fullScreenVideoAd = ad;
            ad.show();
        } catch (Throwable e) {
            // A failure here is reported as message 201 on the shared handler, while native ad
            // failures below are only logged.
            HandlerManager.getInstance().handler.sendEmptyMessage(201);
            Log.e(tag, "load FullScreenVideo AD failed: " + e, e);

        }
    }

    public synchronized void loadNativeExpressAd(FrameLayout container, String slotId) {
        try {
            Log.i(tag, "load native express AD ...");
            NativeExpressAd ad = AdxApiImpl.getInstance().getNativeExpressAd(this);
            ad.setSlotId(slotId);
            ad.setContainerView(container);
            // The slot is the screen width in pixels by 300, e.g. 1080×300.
            int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
            // Each call replaces nativeExpressAd, so only the latest native ad stays referenced.
            ad.setSlotViewSize(screenWidth, 300);
            NativeExpressAdEventListener listener = new NativeExpressAdEventListener(this, slotId);
            ad.setOnAdEventListener(listener);
            ad.load(1);
            this.nativeExpressAd = ad;
            ad.show();
        } catch (Throwable e) {
            Log.e(tag, "load native express AD failed: " + e, e);
        }
    }

    /**
     * Same flow as loadNativeExpressAd, except that extra is passed to the event listener.
     */
    public synchronized void loadNativeExpressAdWithExtra(FrameLayout container, String slotId, String extra) {
        try {
            Log.i(tag, "load native express AD ...");
            NativeExpressAd ad = AdxApiImpl.getInstance().getNativeExpressAd(this);
            ad.setSlotId(slotId);
            ad.setContainerView(container);
            int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
            ad.setSlotViewSize(screenWidth, 300);
            NativeExpressAdEventListener listener = new NativeExpressAdEventListener(this, slotId, extra);
            ad.setOnAdEventListener(listener);
            ad.load(1);
            this.nativeExpressAd = ad;
            ad.show();
        } catch (Throwable e) {
            Log.e(tag, "load native express AD failed: " + e, e);
        }
    }

    public synchronized void loadSmallNativeExpressAd(FrameLayout container, String slotId) {
        try {
            Log.i(tag, "load small native express AD ...");
            NativeExpressAd ad = AdxApiImpl.getInstance().getNativeExpressAd(this);
            ad.setSlotId(slotId);
            ad.setContainerView(container);
            int screenWidth = this.getResources().getDisplayMetrics().widthPixels;

            // Same flow as the standard native ad, with a slot height of 120 instead of 300, for
            // example 1080×120 on a 1080-pixel-wide screen.
            ad.setSlotViewSize(screenWidth, 120);
            NativeExpressAdEventListener listener = new NativeExpressAdEventListener(this, slotId);
            ad.setOnAdEventListener(listener);
            ad.load(1);
            this.nativeExpressAd = ad;
            ad.show();
        } catch (Throwable e) {
            Log.e(tag, "load small native express AD failed: " + e, e);
        }
    }

    /**
     * Left empty so subclasses override it only for the HandlerManager messages they need.
     */
    @Override
    public void handleMessage(Message msg) {
    }
}
