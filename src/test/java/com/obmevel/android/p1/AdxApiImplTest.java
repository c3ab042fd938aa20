/*
 * Drives AdxApiImpl end to end under Robolectric for each ad kind and records the order of events
 * in one list. Each app listener is wrapped by spy, which logs every callback with its source name
 * before forwarding it. HandlerManager messages land in the same list, so the assertions fix how
 * callbacks and messages interleave. setUp clears the SDK init flags and the unified-ad cache,
 * then builds an activity whose content is a FrameLayout container before TestSupport.initAds.
 * Each test then loads, shows, taps and idles the main looper in that order, compares the log, and
 * clears it between ads.
 */
package com.obmevel.android.p1;

import static com.evvinix.camera.magic.TestSupport.awaitTrack;
import static com.evvinix.camera.magic.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.evvinix.camera.magic.TestSupport;
import com.evvinix.camera.magic.listener.SplashAdEventListener;
import com.evvinix.common.lib.listener.BannerAdEventListener;
import com.evvinix.common.lib.listener.FullScreenVideoAdEventListener;
import com.evvinix.common.lib.listener.InterstitialAdEventListener;
import com.evvinix.common.lib.listener.NativeExpressAdEventListener;
import com.evvinix.common.lib.listener.RewardVideoAdEventListener;
import com.evvinix.common.lib.manager.HandlerManager;
import com.obmevel.android.adview.NativeUnifiedAdView;
import com.obmevel.android.api.BannerAd;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtNativeUnifiedAD;
import com.obmevel.android.p1.ad.gdt.GdtNativeUnifiedADCache;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.ad.stub.NativeUnifiedAdStub;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdxApiImplTest {

    @Rule
    public TestSupport support = new TestSupport();
    /**
     * Shared log of spied callbacks and handler messages in the order they happen; it is cleared
     * between ads within one test.
     */
    List<String> seen = new ArrayList<>();
    Activity activity;
    FrameLayout container;

    @Before
    public void setUp() {
        // These static init flags and the cache singleton outlive a single test, so they are
        // cleared before TestSupport.initAds runs, leaving each test to start the SDKs afresh.
        GdtNativeUnifiedADCache.instance = null;
        GdtInit.inited = false;
        CsjInit.inited = false;
        GDTAdSdk.appId = null;
        TTAdSdk.config = null;
        // Messages sent through HandlerManager are logged as "msg" plus their what code, in the
        // same list as the spied callbacks, so their position relative to the callbacks is
        // asserted.
        HandlerManager.getInstance().register(msg -> seen.add("msg " + msg.what));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        TestSupport.initAds(activity);
    }

    /** The app's listener, with each callback (and its source) noted before it runs. */
    OnAdEventListener spy(OnAdEventListener listener) {
        // A dynamic proxy over OnAdEventListener. It appends the method name, plus the first
        // argument when that is a String (the source, such as GDT or CSJ), then forwards the call
        // and returns the listener's result. Proxy passes null args for methods without
        // parameters, hence the null check before args[0].
        return (OnAdEventListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{OnAdEventListener.class},
                (proxy, method, args) -> {
                    seen.add(method.getName() + (args != null && args[0] instanceof String ? " " + args[0] : ""));
                    return method.invoke(listener, args);
                });
    }

    static void idle() {
        // Runs every task due on the main looper, so callbacks the ads post reach the listeners
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds a view by its text anywhere in the window, clicks it, then idles so work posted by the
     * click runs before the caller asserts.
     */
    void tap(String text) {
        ((View) find(activity.getWindow().getDecorView(), text)).performClick();
        idle();
    }

    @Test
    public void fullScreenAndSplashAdsShowAndCloseWithTheirListenersMessages() throws Exception {
        FullScreenVideoAd home = AdxApiImpl.getInstance().getFullScreenVideoAd(activity);
        home.setSlotId("camera_home_fullscreenvideo");
        home.setOnAdEventListener(spy(new FullScreenVideoAdEventListener(activity, "camera_home_fullscreenvideo")));
        home.load();
        home.show();
        idle();
        ((View) find(activity.getWindow().getDecorView(), "AD").getParent()).performClick();
        idle();
        tap("X");
        // Expected trace: the GDT source is set up, loads, caches its video and shows. The click
        // adds onAdClicked then message 200, and closing with X adds onClosed then a second
        // message 200.
        assertEquals(Arrays.asList("setSDKVersion GDT", "toLoad GDT", "onLoadSuccess GDT", "onAdVideoCached GDT",
                "onAdShowed GDT", "onAdClicked GDT", "msg 200", "onClosed", "msg 200"), seen);
        // Closing removed the ad from the window, so searching for its label gives null.
        assertNull(find(activity.getWindow().getDecorView(), "AD"));

        seen.clear();
        SplashAd splash = AdxApiImpl.getInstance().getSplashAd(activity);
        splash.setSlotId("camera_splash");
        splash.setContainerView(container);
        splash.setOnAdEventListener(spy(new SplashAdEventListener(activity, true, null, "camera_splash")));
        splash.load();
        idle();
        // Right after load and one idle, the splash is already in the container with its countdown
        // label at its first value; a splash needs no show() call.
        assertEquals("跳过 5", find(container, "跳过").getText().toString());
        assertNotNull(find(container, "AD"));
        // Six simulated seconds run past the countdown, so the splash closes on its own: the
        // expected list holds onClosed and message 700 with no tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("setSDKVersion GDT", "toLoad GDT", "onLoadSuccess GDT", "onAdShowed GDT",
                "onClosed", "msg 700"), seen);
    }

    @Test
    public void nativeInterstitialBannerRewardAndUnifiedAdsShowInTheirPlaces() throws Exception {
        NativeExpressAd nativeAd = AdxApiImpl.getInstance().getNativeExpressAd(activity);
        nativeAd.setSlotId("camera_result_native");
        nativeAd.setContainerView(container);
        nativeAd.setSlotViewSize(320, 300);
        nativeAd.setOnAdEventListener(spy(new NativeExpressAdEventListener(activity, "camera_result_native")));
        nativeAd.load(1);
        nativeAd.show();
        idle();
        assertNotNull(find(container, "AD"));
        tap("X");
        assertEquals(Arrays.asList("setSDKVersion GDT", "toLoad GDT", "onLoadSuccess GDT", "onAdShowed GDT",
                "onClosed", "msg 302"), seen);
        // Closing the native ad empties the container it was given.
        assertEquals(0, container.getChildCount());

        seen.clear();
        InterstitialAd interstitial = AdxApiImpl.getInstance().getInterstitialAd(activity);
        interstitial.setSlotId("camera_gallery_interstitial");
        interstitial.setSlotViewSize(300, 200);
        interstitial.setOnAdEventListener(spy(new InterstitialAdEventListener(activity, "camera_gallery_interstitial")));
        interstitial.load();
        interstitial.show();
        idle();
        assertNotNull(find(activity.getWindow().getDecorView(), "AD"));
        // close() takes effect at once: the next line checks without idling, and the
        // interstitial's log ends at onClosed with no handler message.
        interstitial.close();
        assertNull(find(activity.getWindow().getDecorView(), "AD"));
        assertEquals(Arrays.asList("setSDKVersion GDT", "toLoad GDT", "onLoadSuccess GDT", "onAdShowed GDT", "onClosed"), seen);

        seen.clear();
        BannerAd banner = AdxApiImpl.getInstance().getBannerAd(activity);
        banner.setSlotId("camera_setting_native");
        banner.setContainerView(container);
        banner.setOnAdEventListener(spy(new BannerAdEventListener()));
        banner.load();
        banner.show();
        idle();
        ((View) find(container, "AD").getParent()).performClick();
        // This is asserted without idling after the click, so onAdClicked is delivered
        // synchronously.
        assertEquals(Arrays.asList("setSDKVersion GDT", "toLoad GDT", "onLoadSuccess GDT", "onAdShowed GDT", "onAdClicked GDT"), seen);
        // The tracking event is checked through the rule's server after the click and before the
        // banner is closed.
        awaitTrack(support.server, "eID_ad_banner_req");
        banner.close();

        seen.clear();
        RewardVideoAd reward = AdxApiImpl.getInstance().getRewardVideoAd(activity);
        reward.setSlotId("camera_all_save_fsv");
        reward.setOnAdEventListener(spy(new RewardVideoAdEventListener()));
        reward.load();
        reward.show();
        idle();
        tap("X");
        // The reward flag is set once the first rewarded video has been shown and closed with X.
        assertTrue(reward.getRewarded());
        reward.load();  // the next reward ad
        reward.show();
        idle();
        tap("X");
        // Only onClosed is logged, once per shown video, so the same RewardVideoAd object can be
        // loaded and shown again after closing.
        assertEquals(Arrays.asList("onClosed", "onClosed"), seen);

        seen.clear();
        NativeUnifiedAdView adView = new NativeUnifiedAdView(activity);
        container.addView(adView);
        // The map keys name each part of NativeUnifiedAdView that the unified ad binds; here every
        // part is supplied, unlike in the next test.
        Map<String, View> views = new HashMap<>();
        views.put("container", adView);
        views.put("gdt_media_view", adView.getGdtMediaView());
        views.put("img_poster", adView.getImgPoster());
        views.put("img_logo", adView.getImgLogo());
        views.put("text_title", adView.getTextTitle());
        views.put("text_desc", adView.getTextDesc());
        views.put("btn_download", adView.getBtnDownload());
        views.put("btn_cta", adView.getBtnCta());
        views.put("ad_container", adView.getAdFrameLayout());
        NativeUnifiedAdStub unified = AdxApiImpl.getInstance().getNativeUnifiedAdStub(activity);
        unified.setSlotId("camera_setting_native");
        unified.setOnAdEventListener(spy(new NativeExpressAdEventListener(activity, "camera_setting_native")));
        unified.setContainerView(views);
        unified.load(1);
        idle();
        // The title view holds the ad's title once load and idle have bound it.
        assertEquals("AD", adView.getTextTitle().getText().toString());
        adView.getBtnDownload().performClick();
        // No setSDKVersion appears in this trace, and the download button's click is reported as
        // onAdClicked.
        assertEquals(Arrays.asList("toLoad GDT", "onLoadSuccess GDT", "onAdShowed GDT", "onAdClicked GDT"), seen);
        // No assertion follows these calls; they only have to complete without throwing.
        unified.loadCache(1);  // the second network, then the first again
        unified.loadCache(1);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aGdtNativeAdWithoutItsOptionalViewsFillsTheWidthAndReleasesItsAds() throws Exception {
        NativeUnifiedAdView adView = new NativeUnifiedAdView(activity);
        container.addView(adView);
        Map<String, View> views = new HashMap<>();
        // Only the container, media view and poster are given; the title, description, buttons and
        // ad frame are left out to show they are optional.
        views.put("container", adView);
        views.put("gdt_media_view", adView.getGdtMediaView());
        views.put("img_poster", adView.getImgPoster());
        GdtNativeUnifiedAD ad = new GdtNativeUnifiedAD(activity);
        ad.setSlotId("1000000007");
        ad.setOnAdEventListener(spy(new NativeExpressAdEventListener(activity, "camera_setting_native")));
        ad.setContainerView(views);
        ad.load(1);
        idle();
        assertEquals(600, adView.getImgPoster().getLayoutParams().width);  // 320dp less 20dp, at 2 pixels a dp
        ad.close();
        adView.getImgPoster().performClick();  // the closed ad is released
        ad.loadCache(1);  // an ad is cached: load shows it
        ad.load(1);
        idle();
        // Trace: the first load gives toLoad, success and show. loadCache gives toLoad and success
        // but no show. The final load gives toLoad and show with no new success, because it shows
        // the cached ad. The poster click after close adds nothing.
        assertEquals(Arrays.asList("toLoad GDT", "onLoadSuccess GDT", "onAdShowed GDT", "toLoad GDT",
                "onLoadSuccess GDT", "toLoad GDT", "onAdShowed GDT"), seen);
    }

    @Test
    public void aFailingSourceFallsBackToTheNextAndProtectionOrNoConfigStopTheLoad() throws Exception {
        // findMediaSlot hands back the configuration the ads later read, so changing the first
        // source of camera_all_save_fsv here makes that source fail for the ad built below.
        for (MediaSlot.Slot slot : AdxApiImpl.getInstance().findMediaSlot(activity).slots) {
            if (slot.slotId.equals("camera_all_save_fsv")) {
                slot.sourceSlots.get(0).posid = "gdt-save";  // the network refuses an id that is not a number
            }
        }
        FullScreenVideoAd ad = AdxApiImpl.getInstance().getFullScreenVideoAd(activity);
        ad.setSlotId("camera_all_save_fsv");
        ad.setOnAdEventListener(spy(new FullScreenVideoAdEventListener(activity, "camera_all_save_fsv")));
        ad.load();
        ad.show();
        idle();
        assertNotNull(find(activity.getWindow().getDecorView(), "AD"));
        // Fallback trace: GDT is tried and fails (onLoadFail, onAdNoShow, onError). CSJ is then
        // set up and loads, and message 201 arrives twice before CSJ's success, caching and show.
        assertEquals(Arrays.asList("setSDKVersion GDT", "toLoad GDT", "onLoadFail GDT", "onAdNoShow GDT", "onError",
                "setSDKVersion CSJ", "toLoad CSJ", "msg 201", "msg 201", "onLoadSuccess CSJ", "onAdVideoCached CSJ",
                "onAdShowed CSJ"), seen);
        tap("X");

        seen.clear();
        // With new-user protection on, the load stops early: only onError and message 201 are
        // logged and nothing is shown.
        AdxApiImpl.getInstance().setNewUserProtect(true);
        FullScreenVideoAd protectedAd = AdxApiImpl.getInstance().getFullScreenVideoAd(activity);
        protectedAd.setSlotId("camera_all_save_fsv");
        protectedAd.setOnAdEventListener(spy(new FullScreenVideoAdEventListener(activity, "camera_all_save_fsv")));
        protectedAd.load();
        protectedAd.show();
        idle();
        assertEquals(Arrays.asList("onError", "msg 201"), seen);
        assertNull(find(activity.getWindow().getDecorView(), "AD"));

        // Re-initialising with a media key that has no slot configuration makes the next ad
        // request throw.
        AdxApiImpl.getInstance().init(activity, "no_such_media_key", "common", "no_such_media_key", false, false);
        try {
            AdxApiImpl.getInstance().getSplashAd(activity);
            // AssertionError is an Error, not an Exception, so the catch below does not swallow it
            // when getSplashAd returns normally.
            throw new AssertionError("a splash ad without slot config");
        } catch (Exception e) {
            // The exact message of the thrown exception is part of what is checked.
            assertEquals("media slot not found", e.getMessage());
        }
    }
}
