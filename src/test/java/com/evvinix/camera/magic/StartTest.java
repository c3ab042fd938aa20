/*
 * Checks start-up and the home screen of the app under Robolectric against a local content server.
 * Each test gets a fresh application from Robolectric, and the @Before step waits for its start
 * work and drops the cached singletons. Screens are reached by building activities from the
 * intents that earlier screens started. Delayed UI work runs only when idle advances the main
 * looper. Feed, consent, splash, tabs, exit flow, ad level and remote config are each checked
 * through the state that the app leaves behind.
 */
package com.evvinix.camera.magic;

import static com.evvinix.camera.magic.TestSupport.await;
import static com.evvinix.camera.magic.TestSupport.awaitTrack;
import static com.evvinix.camera.magic.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvinix.camera.magic.keep.Live;
import com.evvinix.camera.magic.ui.FirstActivity;
import com.evvinix.camera.magic.ui.SplashActivity;
import com.evvinix.camera.magic.ui.camerabase.PictureActivity;
import com.evvinix.camera.magic.ui.camerabase.beauty.SoftenBeautyActivity;
import com.evvinix.camera.magic.ui.combine.TemplateMainActivity;
import com.evvinix.camera.magic.ui.fragment.MainFragment;
import com.evvinix.camera.magic.utils.MiitHelper;
import com.evvinix.common.lib.bean.AdConfigBean;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.bean.MainBean;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.utils.SPUtil;
import com.evvinix.scamera.magicui.CameraActivity;
import com.evvinix.scamera.magicui.animal.AniFaceActivity;
import com.evvinix.scamera.magicui.sticker.StickerActivity;
import com.umeng.cconfig.UMRemoteConfig;

import example.app.api.ContentServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * One server serves every test in the class, and its port is picked when it starts.
     */
    public static ContentServer server = new ContentServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start(0);
        System.setProperty("magic.api.base", server.baseUrl());
        System.setProperty("magic.track.url", server.trackUrl());
        // Cleared after the properties are set, so that no client created with an older base URL
        // is reused.
        RetrofitFactory.instance = null;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("magic.api.base");
        System.clearProperty("magic.track.url");
        // Cleared again so that a later class does not get a client pointing at this stopped
        // server.
        RetrofitFactory.instance = null;
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock and runs the tasks due in that span. For
        // example, idle(6000) runs anything posted with a delay up to 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Before
    public void resetSingletons() throws Exception {
        // The static singletons outlive a test, while each test gets a new application. They are
        // dropped after start-up so that the test's own getInstance calls create them against the
        // current application.
        TestSupport.awaitAppStart();
        SPUtil.instance = null;
        HandlerManager.instance = null;
    }

    /**
     * Removes and returns the next started intent, or null when nothing else was started, so
     * repeated calls walk the start order.
     */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Builds and resumes a main screen, then waits until the feed has at least one row. The extra
     * second of looper time lets the rows bind before the caller inspects them.
     */
    public static MainActivity homeWithFeed() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment home = (MainFragment) activity.firstFragment;
        await(() -> home.mainAdapter.getItemCount() > 0);
        idle(1000);
        return activity;
    }

    @Test
    public void firstLaunchAsksConsentAndYesReachesMainThroughTheSplashAd() throws Exception {
        // Robolectric creates the application class named in the manifest, so this confirms that
        // the app's own start code ran.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        Intent consent = nextStarted();
        // On a first run the splash starts the consent screen rather than showing an ad.
        assertEquals(FirstActivity.class.getName(), consent.getComponent().getClassName());

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, consent).setup().get();
        // The consent text must contain the expected phrase.
        assertTrue(((TextView) first.findViewById(R.id.desc)).getText().toString().contains("隐私政策"));
        first.findViewById(R.id.yes).performClick();
        // The default of true makes this fail if the flag was never written.
        assertFalse(SPUtil.getInstance().getBoolean("firstUse", true));
        // awaitTrack waits for the activation event to reach the server, and that event must carry
        // an android id field.
        assertNotNull(awaitTrack(server, "camera_activate").get("dev_android_id"));

        Intent again = nextStarted();
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
        // Delivered to the existing splash, which then starts its ad.
        splash.newIntent(again);
        idle(100);
        // After 100 ms the ad view is the container's only child.
        assertEquals(1, splash.get().splashContainer.getChildCount());
        // After 6 s the splash has started the main screen and is finishing itself.
        idle(6000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void aLaterLaunchSkipsConsent() {
        // Pre-setting the flag lets this launch go straight to the splash ad and then to main,
        // with no consent screen.
        SPUtil.getInstance().putBoolean("firstUse", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        idle(6000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Reused with is_goto_main false, it closes back to the screen below, not into main.
        ActivityController<SplashActivity> reused = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        // The extra is delivered to an existing splash. The test then expects nothing to be
        // started, so null from nextStarted is the check.
        reused.newIntent(new Intent(launcher()).putExtra("is_goto_main", false));
        idle(6000);
        assertNull(nextStarted());
        assertTrue(reused.get().isFinishing());
    }

    @Test
    public void eachFaceTypeOnTheHomeFeedOpensItsScreenWithItsExtras() throws Exception {
        MainActivity activity = homeWithFeed();
        MainFragment home = (MainFragment) activity.firstFragment;
        // The feed's rows: banner, icons, the title and the cameras grid.
        List<MainBean> rows = home.mainAdapter.getData();
        // Four rows, in order: a banner with 3 entries, an icons row with 4, a title row with the
        // expected text, and the cameras grid.
        assertEquals(4, rows.size());
        assertEquals(3, rows.get(0).getBannerBeans().size());
        assertEquals(4, rows.get(1).getIconsBeans().size());
        assertEquals("热门功能", rows.get(2).getTitle());
        // Expected target per face type: 1 is the camera, 2 to 5 the picture screen, 6 templates,
        // 7 animal face, 8 stickers and 9 soften beauty.
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(1, CameraActivity.class);
        for (int type = 2; type <= 5; type++) {
            screens.put(type, PictureActivity.class);
        }
        screens.put(6, TemplateMainActivity.class);
        screens.put(7, AniFaceActivity.class);
        screens.put(8, StickerActivity.class);
        screens.put(9, SoftenBeautyActivity.class);
        int seen = 0;
        for (int i = 0; i < home.itemAdapter.getData().size(); i++) {
            FaceBean face = home.itemAdapter.getData().get(i);
            // The listener is called directly with a null view, so the click handling must work
            // from the position alone.
            home.itemAdapter.getOnItemClickListener().onItemClick(home.itemAdapter, null, i);
            Intent intent = nextStarted();
            assertEquals(screens.get(face.getType()).getName(), intent.getComponent().getClassName());
            assertEquals(face.getFaceId(), intent.getStringExtra("faceId"));
            assertEquals(face.getTitle(), intent.getStringExtra("title"));
            assertEquals(face.getType(), intent.getIntExtra("type", 0));
            // Types 2 to 5 also carry the selected face. Type 9 carries the whole face list, which
            // must match the grid's size.
            if (face.getType() >= 2 && face.getType() <= 5) {
                assertNotNull(intent.getParcelableExtra("selectFaceBean"));
            }
            if (face.getType() == 9) {
                assertEquals(home.itemAdapter.getData().size(), intent.getParcelableArrayListExtra("faceBeanList").size());
            }
            // Sets bit n for type n. The final 0x3FE is binary 11_1111_1110, with bits 1 to 9 set
            // and bit 0 unused, so every type from 1 to 9 must appear in the feed at least once.
            seen |= 1 << face.getType();
        }
        assertEquals(0x3FE, seen);
    }

    @Test
    public void feedRowsRebindWithFewerIconsAndWithoutLateImages() throws Exception {
        MainFragment home = (MainFragment) homeWithFeed().firstFragment;
        MainBean icons = home.mainAdapter.getData().get(1);
        // Cuts the icons from 4 to 2 and rebinds just that row, to check that slots filled by the
        // earlier bind are hidden again.
        icons.iconsBeans = new ArrayList<>(icons.getIconsBeans().subList(0, 2));
        home.mainAdapter.notifyItemChanged(1);
        idle(100);
        View row = home.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        // The slot holding iv_wallpaper stays visible, while the slot holding iv_guess is gone
        // with only two icons left.
        assertEquals(View.VISIBLE, ((View) row.findViewById(R.id.iv_wallpaper).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) row.findViewById(R.id.iv_guess).getParent()).getVisibility());

        // A grid cell rebound before its earlier image arrives keeps the later face's size.
        FaceBean shown = home.itemAdapter.getData().get(0);
        FaceBean late = new FaceBean();
        // The late face differs only in the size named in the image URL, so the two loads can be
        // told apart by their resulting width.
        late.imgUrl = shown.getImgUrl().replace("face_ai_change_face_240x320", "late_30x40");
        BaseViewHolder cell = home.itemAdapter.onCreateViewHolder(home.recyclerView, 0);
        home.itemAdapter.convert(cell, late);
        // Binding the late face and then the shown face into the same cell means the second bind
        // must win, even if the first image arrives afterwards.
        home.itemAdapter.convert(cell, shown);
        // About 1 s in 25 ms steps. The real sleeps let the background image loads finish, and the
        // idles run their main-thread results.
        for (int i = 0; i < 40; i++) {
            idle(25);
            Thread.sleep(25);
        }
        // The width must be the shown face's width, not one taken from the earlier, late image.
        assertEquals(shown.getImgWidth(), cell.getView(R.id.img_view).getLayoutParams().width);
    }

    @Test
    public void tabClicksAndMessagesSwitchPages() throws Exception {
        MainActivity activity = homeWithFeed();
        // The pager holds four pages.
        assertEquals(4, activity.pagerAdapter.getCount());
        activity.onTabItemClick(3);
        assertEquals(3, activity.mContentViewPager.getCurrentItem());
        // Message 10 is handled on the main looper once it is idled, and it moves the pager from
        // page 3 to page 1.
        HandlerManager.getInstance().handler.sendEmptyMessage(10);
        idle(100);
        assertEquals(1, activity.mContentViewPager.getCurrentItem());
    }

    @Test
    public void theExitFlowClosesThroughTheExitAdOnceADayThenOnTheSecondPress() throws Exception {
        MainActivity activity = homeWithFeed();
        // The once-a-day home ad is up first; closing it marks it shown today.
        find(activity.getWindow().getDecorView(), "X").performClick();
        idle(100);
        assertNull(find(activity.getWindow().getDecorView(), "X"));
        // The first back press on this day's first home screen brings up the exit ad, and closing
        // it finishes the activity.
        activity.onBackPressed();
        idle(100);
        find(activity.getWindow().getDecorView(), "X").performClick();
        idle(100);
        assertTrue(activity.isFinishing());

        // A second home screen on the same day must not show the exit ad again.
        MainActivity again = homeWithFeed();
        List<String> systemBack = new ArrayList<>();
        // An enabled dispatcher callback records any back press the activity lets through to the
        // system.
        again.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                systemBack.add("back");
            }
        });
        again.onBackPressed();
        idle(100);
        // The first press only shows the press-again toast and a banner, and it does not reach the
        // system callback.
        assertEquals("再按一次返回退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(1, again.bannerAd.getChildCount());
        assertTrue(systemBack.isEmpty());
        // Presses within 1200 ms of the last one are dropped.
        Thread.sleep(1300);
        again.onBackPressed();
        // The second press, made outside the window, reaches the system callback exactly once.
        assertEquals(1, systemBack.size());
    }

    @Test
    public void theAdConfigReplySetsTheLevelAndNewUserProtection() throws Exception {
        // The ad-config reply at start-up sets the level to 1. The test waits for that before
        // overriding it.
        await(() -> MyApp.adLevel == 1);
        AdConfigBean none = new AdConfigBean();
        // A reply whose data holds only ad_level 0 must set the static level and store it under
        // adConfig. The -1 default makes a missing key fail.
        none.data = Collections.singletonMap("ad_level", 0);
        new AdConfigObserver(MyApp.sInstance).onNext(none);
        assertEquals(0, MyApp.adLevel);
        assertEquals(0, SPUtil.getInstance().getInt("adConfig", -1));
    }

    @Test
    public void remoteConfigRebuildsTheKeepAliveConfigAndTheOaidReachesTheApp() throws Exception {
        UMRemoteConfig.getInstance().fetch();
        // Idling runs the fetch callback, which must write an smpInterval of 1800 into the
        // keep-alive preferences.
        idle(100);
        assertEquals(1800, MyApp.sInstance.getSharedPreferences(Live.PREFS, 0).getInt("smpInterval", 0));

        // Sets an android id before the SDK initialisation. The test expects InitSdk to return 0,
        // and the helper's callback to leave a non-null oaid and miitSupported set to true on the
        // app.
        Settings.Secure.putString(MyApp.sInstance.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals(0, MdidSdkHelper.InitSdk(MyApp.sInstance, true, new MiitHelper(MyApp.sInstance.appIdsUpdater)));
        assertNotNull(MyApp.oaid);
        assertTrue(MyApp.miitSupported);
    }
}
