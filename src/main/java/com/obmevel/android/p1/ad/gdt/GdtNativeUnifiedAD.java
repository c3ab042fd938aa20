/*
 * Loads a native ad through a shared cache, binds its text, images, video and buttons to views the
 * host supplies, and reports load, show, click and error events through the base-class callbacks.
 * The host first calls setContainerView, then load or loadCache. load binds a fresh cached ad at
 * once, or asks the cache to fetch one and bind it when onADLoaded arrives. Binding a fetched ad
 * and switching between poster and video both go through a main-looper handler. Each new load or
 * loadCache destroys the previously held ad, and close clears the views and releases it.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GdtNativeUnifiedAD extends BasicAd implements INativeUnifiedAD, GdtNativeUnifiedADCache.UnifiedADCacheListener {

    /**
     * View slots filled by setContainerView. The poster, media view and container are required
     * there, and the rest may stay null, which is why most uses check for null first.
     */
    public ImageView posterView;
    public ImageView logoView;
    public NativeAdContainer adContainer;
    public MediaView mediaView;
    public TextView descView;
    public TextView titleView;
    public Button downloadButton;
    public Button ctaButton;
    /**
     * When true, load and loadCache report a load failure and return before touching the cache.
     */
    public boolean newUserProtect = false;

    /**
     * Ad currently held. The next load or loadCache destroys it, and onResume resumes it.
     */
    public NativeUnifiedADData adData;
    /**
     * Shared process-wide cache, fetched on the first load or loadCache; this object registers
     * itself as its listener at that point.
     */
    public GdtNativeUnifiedADCache adCache;


    public GdtNativeUnifiedAD(Activity activity) {
        super(activity, "GdtNativeUnifiedAD");
    }

    public GdtNativeUnifiedAD(Context context) {
        super(context, "GdtNativeUnifiedAD");
    }

    /**
     * Builds a new option set on each call. Only bindAd uses it, to bind the media view of
     * pattern-type-2 ads.
     */
    @Nullable
    public static VideoOption getVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        //autoPlayPolicy，自动播放策略
        builder.setAutoPlayPolicy(1);
        //autoPlayMuted，声音；true-静音；false-非静音
        builder.setAutoPlayMuted(false);
        //needCoverImage，需要封面；true需要；false不需要
        builder.setNeedCoverImage(true);
        //needProgressBar，需要进度条；true需要；false不需要
        builder.setNeedProgressBar(true);
        //enableDetailPage，详情页；true支持；false,不支持
        builder.setEnableDetailPage(false);
        //enableUserControl,可见控制；true可控；false不可控
        builder.setEnableUserControl(false);
        return builder.build();
    }

    /**
     * Message codes handled by mHandler: bind a fetched ad, show the media view, or show the
     * poster.
     */
    private static final int MSG_AD_CACHE = 0;
    private static final int MSG_VIDEO_START = 1;
    private static final int MSG_IMAGE_START = 2;

    /**
     * Bound to the main looper, so the view changes below run on the UI thread whichever thread
     * posts the message.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case MSG_VIDEO_START:
                    LOG.d(TAG, "MSG_VIDEO_START");
                    posterView.setVisibility(View.GONE);
                    mediaView.setVisibility(View.VISIBLE);
                    break;
                case MSG_AD_CACHE:
                    // The message carries the ad that onADLoaded received.
                    NativeUnifiedADData adData = (NativeUnifiedADData) msg.obj;
                    Log.d(TAG, String.format(Locale.getDefault(), "(pic_width,pic_height) = (%d , %d)", adData.getPictureWidth(), adData.getPictureHeight()));
                    try {
                        // A bind failure, such as the unsupported pattern type 3, is reported as an
                        // error. The container's visibility is then left unchanged.
                        bindAd(adData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackOnError(e);
                    }
                    Log.d(TAG, "eCPMLevel = " + adData.getECPMLevel() + " , videoDuration = " + adData.getVideoDuration());
                    break;
                case MSG_IMAGE_START:
                    LOG.d(TAG, "MSG_IMAGE_START");
                    posterView.setVisibility(View.VISIBLE);
                    mediaView.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

    /**
     * Binding data to view
     *
     * 将拉取的广告素材绑定到自定义的view中，包括标题，描述，图片，logo等
     */
    public final void fillContent(NativeUnifiedADData adData) {
        // Only pattern types 1, 2 and 4 are filled; any other type leaves the views as they are.
        int patternType = adData.getAdPatternType();

        if (patternType == 1
            || patternType == 2){
            // Types 1 and 2 size the poster to the screen width less 20 dp, keeping the picture's
            // aspect ratio; the screen width prefers the activity over the context.
            posterView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = posterView.getLayoutParams();
            lp.width = UiUtils.dp2px(mActivity != null ? mActivity : mContext, UiUtils.getScreenWidthDp(mActivity != null ? mActivity : mContext) - 20);
            // Example: a width of 1080 px for a 1280 x 720 picture gives a height of 1080 / 1280 *
            // 720 = 607.5, truncated to 607. A picture width of 0 makes the float infinite, which
            // the cast turns into Integer.MAX_VALUE, or into 0 if the height is also 0.
            lp.height = (int) (lp.width / (float)adData.getPictureWidth() * adData.getPictureHeight());
            LOG.d(TAG,"mImagePoster="+adData.getImgUrl()+",ad="+adData.getPictureWidth()+","+adData.getPictureHeight());
            if (logoView != null) {
                // Images load asynchronously with file caching only. The callback skips the bitmap
                // if the view is no longer visible when it arrives, for example after
                // MSG_VIDEO_START has hidden the poster of a type-2 ad.
                new BitmapAjaxCallback() {
                    @Override
                    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        if (iv.getVisibility() != View.VISIBLE) return;
                        iv.setImageBitmap(bm);
                    }
                }.url(adData.getIconUrl()).memCache(false).fileCache(true).imageView(logoView)
                        .async(mContext != null ? mContext : mActivity);
            }
            new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    if (iv.getVisibility() != View.VISIBLE) return;
                    iv.setImageBitmap(bm);
                }
            }.url(adData.getImgUrl()).memCache(false).fileCache(true).imageView(posterView)
                    .async(mContext != null ? mContext : mActivity);
            if (titleView != null) {
                titleView.setText(adData.getTitle());
            }
            if (descView != null) {
                descView.setText(adData.getDesc());
            }
        } else if (patternType == 4){
            // Type 4 loads no poster image, so any earlier bitmap is cleared, and its icon is set
            // without a visibility check.
            posterView.setImageBitmap(null);
            if (logoView != null) {
                new BitmapAjaxCallback().targetWidth(0).fallback(0).url(adData.getIconUrl())
                        .memCache(false).fileCache(true).imageView(logoView)
                        .async(mContext != null ? mContext : mActivity);
            }
            if (titleView != null) {
                titleView.setText(adData.getTitle());
            }
            if (descView != null) {
                descView.setText(adData.getDesc());
            }
        }
    }

    /**
     * Blanks the images and texts of whichever views are set; load, loadCache, close and
     * setContainerView all call it.
     */
    public final void clearViews() {
        if (posterView != null) {
            posterView.setImageBitmap(null);
        }
        if (logoView != null) {
            logoView.setImageBitmap(null);
        }
        if (titleView != null) {
            titleView.setText("");
        }
        if (descView != null) {
            descView.setText("");
        }
    }

    /**
     * 绑定数据
     *
     * @throws Exception
     */
    public final void bindAd(@NonNull NativeUnifiedADData adData) throws Exception {
        // fillContent ignores pattern type 3, which is then rejected below, before any SDK
        // binding.
        fillContent(adData);

        List<View> clickableViews = new ArrayList<>();
        List<View> customViews = new ArrayList<>();

        // The download button is always registered as clickable, and the poster only for types 1
        // and 4.
        clickableViews.add(downloadButton);

        // 3 为多图类型，不支持
        if (adData.getAdPatternType() == 1
            || adData.getAdPatternType() == 4){
            clickableViews.add(posterView);
        } else if (adData.getAdPatternType() == 3){
            throw new Exception("has not AdPatternType = NATIVE_3IMAGE");
        }

        // Comes after the type-3 check, so an unsupported ad is never bound to the container.
        adData.bindAdToView(mContext != null ? mContext : mActivity, adContainer, null, clickableViews, customViews);

        // 视频广告，添加视频素材
        if (adData.getAdPatternType() == 1
            || adData.getAdPatternType() == 4){
            // Posted rather than applied directly, so the poster/media swap happens on the main
            // thread after bindAd returns.
            mHandler.sendEmptyMessage(MSG_IMAGE_START);
            clickableViews.add(posterView);
        } else if (adData.getAdPatternType() == 2) {
            // Type 2 hides the poster that fillContent showed and plays the video in the media
            // view with getVideoOption's settings; the media callbacks below only log.
            mHandler.sendEmptyMessage(MSG_VIDEO_START);
            VideoOption videoOption = getVideoOption();
            adData.bindMediaView(mediaView, videoOption, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    Log.d(TAG, "onVideoInit: ");
                }

                @Override
                public void onVideoLoading() {
                    Log.d(TAG, "onVideoLoading: ");
                }

                @Override
                public void onVideoReady() {
                    Log.d(TAG, "onVideoReady");
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    Log.d(TAG, "onVideoLoaded: ");
                }

                @Override
                public void onVideoStart() {
                    Log.d(TAG, "onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    Log.d(TAG, "onVideoPause: ");
                }

                @Override
                public void onVideoResume() {
                    Log.d(TAG, "onVideoResume: ");
                }

                @Override
                public void onVideoCompleted() {
                    Log.d(TAG, "onVideoCompleted: ");
                }

                @Override
                public void onVideoStop() {
                    Log.d(TAG, "onVideoStop");
                }

                @Override
                public void onVideoError(AdError adError) {
                    Log.d(TAG, "onVideoError: ");
                }

                @Override
                public void onVideoClicked() {
                    Log.d(TAG, "onVideoClicked");
                }
            });
        }
        // Exposure and click are forwarded to the host. SDK errors become exceptions worded as
        // code:message, and status changes refresh the download button label.
        adData.setNativeAdEventListener(new NativeADEventListener() {

            @Override
            public void onADExposed() {
                callbackOnAdShowed("GDT", mPosId);
                Log.d(TAG, "onADExposed: ");
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked:  clickUrl: "
                        + NativeUnifiedADData.ext.get("clickUrl"));
                callbackOnAdClicked("GDT", mPosId);
            }

            @Override
            public void onADError(AdError adError) {
                Log.d(TAG, "onADError error code :" + adError.getErrorCode() + "  error msg: " + adError.getErrorMsg());
                callbackOnError(new Exception(adError.getErrorCode()+":"+adError.getErrorMsg()));
            }

            @Override
            public void onADStatusChanged() {
                updateButtonText(downloadButton, adData);
            }
        });

        // Sets the initial label; later changes arrive through onADStatusChanged.
        updateButtonText(downloadButton, adData);

        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(ctaButton);
        // The CTA button is bound on its own, apart from the clickable list above.
        adData.bindCTAViews(clickViewList);

        String ctaText = adData.getCTAText();
        // With CTA text and a button, the button shows that text. With no text, the CTA button is
        // hidden and the download button turns green. If text exists but the button does not,
        // nothing changes.
        if (ctaButton != null && !TextUtils.isEmpty(ctaText)) {
            ctaButton.setText(ctaText);
            ctaButton.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(ctaText)) {
            if (ctaButton != null) {
                ctaButton.setVisibility(View.INVISIBLE);
            }
            if (downloadButton != null) {
                downloadButton.setBackgroundColor(Color.GREEN);
            }
        }

        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the views, then releases the held ad through the SDK.
     */
    public void close() {
        clearViews();

        // 释放广告
        if (adData != null) {
            adData.destroy();
        }
    }

    /**
     * Ads that are not apps read 'browse'. App ads show 'download' for status 0 and 32, 'launch'
     * for 1, the progress for 4 (progress 37 shows '37%'), 'install' for 8, 'download failed,
     * retry' for 16, and 'browse' for any other status. Without a button the method does nothing.
     */
    public void updateButtonText(Button downloadBtn, NativeUnifiedADData data) {
        if (downloadBtn == null) {
            return;
        }
        if (!data.isAppAd()) {
            downloadBtn.setText("浏览");
            return;
        }
        switch (data.getAppStatus()) {
            case 0:
                downloadBtn.setText("下载");
                break;
            case 1:
                downloadBtn.setText("启动");
                break;
            case 4:
                int progress = data.getProgress();
                downloadBtn.setText(progress + "%");
                break;
            case 8:
                downloadBtn.setText("安装");
                break;
            case 16:
                downloadBtn.setText("下载失败，重新下载");
                break;
            case 32:
                downloadBtn.setText("下载");
                break;
            default:
                downloadBtn.setText("浏览");
                break;
        }
    }

    /**
     * 拉取广告
     *
     * @throws Exception
     */
    @Override
    public void load(int count) throws Exception {

        if (newUserProtect) {
            callbackOnLoadFail("GDT", mPosId, "mMewUserProtect=" + newUserProtect);
            return;
        }

        if ("110".equals(mPosId)) {
            // posId 为 110 时视为无效
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }

        if (adCache == null) {
            // getInstance returns the single process-wide cache, built with the posId of its first
            // caller. The most recent ad object to attach here becomes its listener.
            adCache = GdtNativeUnifiedADCache.getInstance(mContext != null ? mContext : mActivity, mPosId);
            adCache.setUnifiedADCacheListener(this);
        }

        // 释放广告
        if (adData != null) {
            // The old ad leaves the views and is destroyed before a new one is taken, so this
            // object holds at most one ad.
            clearViews();
            adData.destroy();
            adData = null;
        }

        if (adCache != null) {
            // getAdData returns null once the cached ad is more than ten minutes old, which sends
            // this path to a notifying fetch.
            adData = adCache.getAdData();
            if (adData != null) {
                clearViews();
                bindAd(adData);
                // notifyCaller is false, so the refilled ad stays in the cache for the next call
                // instead of replacing the one just bound.
                adCache.loadAd(false);
                callbackOnLoadSuccess("GDT", mPosId, String.valueOf(adData.getAdPatternType()));
            } else {
                // notifyCaller is true, so the result comes back through onADLoaded or onNoAD
                // below.
                adCache.loadAd(true);
            }
            callbackToLoad("GDT", mPosId);
        } else {
            LOG.d(TAG, "unifiedADCache == null");
            callbackOnError(new Exception("unifiedADCache == null"));
        }
    }

    /**
     * Warms the cache without binding anything. It runs the same guards and releases the held ad,
     * so the views stay blank until a later load binds one.
     */
    @Override
    public void loadCache(int count) {
        if (newUserProtect) {
            callbackOnLoadFail("GDT", mPosId, "mMewUserProtect=" + newUserProtect);
            return;
        }

        if ("110".equals(mPosId)) {
            // posId 为 110 时视为无效
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }

        if (adCache == null) {
            adCache = GdtNativeUnifiedADCache.getInstance(mContext != null ? mContext : mActivity, mPosId);
            adCache.setUnifiedADCacheListener(this);
        }

        // 释放广告
        if (adData != null) {
            clearViews();
            adData.destroy();
            adData = null;
        }

        if (adCache != null) {
            // An empty cache is refilled silently, so a later load can pick the ad up. A cached ad
            // found here stays in the cache for that load.
            if (adCache.getAdData() == null) {
                adCache.loadAd(false);
            }
            // callbackToLoad fires whether or not a fetch was started.
            callbackToLoad("GDT", mPosId);
        } else {
            LOG.d(TAG, "unifiedADCache == null");
            callbackOnError(new Exception("unifiedADCache == null"));
        }
    }

    /**
     * The cache calls this only for fetches started with notifyCaller true. Success is reported
     * before binding, which happens later on the main thread through MSG_AD_CACHE. A null ad is
     * reported as a load failure.
     */
    @Override
    public void onADLoaded(NativeUnifiedADData nativeADDataRef) {
        LOG.d(TAG, "onADLoaded");
        if (nativeADDataRef != null) {
            adData = nativeADDataRef;
            callbackOnLoadSuccess("GDT", mPosId, String.valueOf(nativeADDataRef.getAdPatternType()));
            Message msg = Message.obtain();
            msg.what = MSG_AD_CACHE;
            msg.obj = nativeADDataRef;
            mHandler.sendMessage(msg);
        } else {
            callbackOnLoadFail("GDT", mPosId, "mAdData = null");
        }

        if (adCache != null) {
            // Starts a silent refill. The cache clears its loading flag before calling here, so
            // this request is not dropped.
            adCache.loadAd(false);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.d(TAG, "onNoAd error code: " + adError.getErrorCode() + ", error msg: " + adError.getErrorMsg());
        // The failure reason is passed on as code:message.
        callbackOnLoadFail("GDT", mPosId, adError.getErrorCode()+":"+adError.getErrorMsg());
    }

    @Override
    public void onResume() {
        // 回到前台后恢复广告
        if (adData != null) {
            adData.resume();
        }
    }

    /**
     * The keys gdt_media_view, img_poster and container are required and must hold the right view
     * types. img_logo, text_title, text_desc, btn_download and btn_cta may be absent, but they
     * throw if present with the wrong type. Views assigned before a throw stay assigned.
     */
    @Override
    public void setContainerView(Map<String, View> viewMap) throws Exception {
        // Clears the previously set views before they are replaced.
        clearViews();

        View mediaViewIn = viewMap.get("gdt_media_view");
        if (mediaViewIn instanceof MediaView) {
            mediaView = (MediaView) mediaViewIn;
        } else {
            throw new Exception("GDT_MEDIA_VIEW view not instanceof MediaView");
        }

        View posterViewIn = viewMap.get("img_poster");
        if (posterViewIn instanceof ImageView) {
            posterView = (ImageView) posterViewIn;
        } else {
            throw new Exception("IMG_POSTER view not instanceof ImageView");
        }

        View logoViewIn = viewMap.get("img_logo");
        if (logoViewIn instanceof ImageView) {
            logoView = (ImageView) logoViewIn;
        } else if (logoViewIn != null) {
            throw new Exception("IMG_LOGO view not instanceof ImageView");
        }

        View adContainerIn = viewMap.get("container");
        if (adContainerIn instanceof NativeAdContainer) {
            adContainer = (NativeAdContainer) adContainerIn;
        } else {
            throw new Exception("CONTAINER view not instanceof NativeAdContainer");
        }


        View titleViewIn = viewMap.get("text_title");
        if (titleViewIn instanceof TextView) {
            titleView = (TextView) titleViewIn;
        } else if (titleViewIn != null) {
            throw new Exception("TEXT_TITLE view not instanceof TextView");
        }

        View descViewIn = viewMap.get("text_desc");
        if (descViewIn instanceof TextView) {
            descView = (TextView) descViewIn;
        } else if (descViewIn != null) {
            throw new Exception("TEXT_DESC view not instanceof TextView");
        }

        View downloadButtonIn = viewMap.get("btn_download");
        if (downloadButtonIn instanceof Button) {
            downloadButton = (Button) downloadButtonIn;
        } else if (downloadButtonIn != null) {
            throw new Exception("BTN_DOWNLOAD view not instanceof Button");
        }

        View ctaButtonIn = viewMap.get("btn_cta");
        if (ctaButtonIn instanceof Button) {
            ctaButton = (Button) ctaButtonIn;
        } else if (ctaButtonIn != null) {
            throw new Exception("BTN_CTA view not instanceof Button");
        }


    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
        newUserProtect = isNewUserProtect;
    }

}
