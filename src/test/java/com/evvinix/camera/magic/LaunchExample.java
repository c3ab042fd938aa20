/*
 * Walks one first run of the app under Robolectric and prints the visible text of each screen
 * instead of asserting it. Activities are built from the intents that the previous screen started,
 * taken in order from the shadow application. The main looper's clock is advanced by hand with
 * idle, so delayed splash and ad work runs only when the test allows it.
 */
package com.evvinix.camera.magic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinix.camera.magic.ui.FirstActivity;
import com.evvinix.camera.magic.ui.SplashActivity;
import com.evvinix.camera.magic.ui.fragment.MainFragment;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.retorfit.RetrofitFactory;

import example.app.api.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start: the content server stand-in on 127.0.0.1, MyApp and the launcher from the manifest,
 * "yes" on the consent screen, then the home feed; prints what each screen shows.
 * Run with: mvn -B test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    public static ContentServer server = new ContentServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start(0);
        // Set before anything reads them, so the app's API and tracking requests go to this local
        // server.
        System.setProperty("magic.api.base", server.baseUrl());
        System.setProperty("magic.track.url", server.trackUrl());
        // Cleared so that no client built earlier in the JVM, before magic.api.base was set, is
        // reused.
        RetrofitFactory.instance = null;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    public static void idle(long millis) {
        // Advances the paused main looper by the given time and runs every task that falls due
        // within it, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void print(String screen, View view) {
        System.out.println("== " + screen);
        printTexts(view);
    }

    public static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons extend TextView, so their labels are printed as well. Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("== application " + RuntimeEnvironment.getApplication().getClass().getName());
        // setup() drives the activity through create, start and resume. On a first run the splash
        // then starts the consent screen, which nextStarted picks up below.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();

        // nextStarted consumes the intent, so each call returns the next activity the app started,
        // in order.
        Activity first = Robolectric.buildActivity(FirstActivity.class, nextStarted()).setup().get();
        print("consent (" + first.getClass().getSimpleName() + ")", first.getWindow().getDecorView());
        // Clicking yes stores the consent and starts the splash again.
        first.findViewById(R.id.yes).performClick();
        System.out.println("-- tapped yes");

        // The restart intent is delivered to the existing splash through onNewIntent rather than
        // by building a second splash activity.
        splash.newIntent(nextStarted());
        // 100 ms is enough for the splash to place its ad view. Printing happens before the longer
        // wait, so the ad screen is still showing.
        idle(100);
        print("splash ad (" + splash.get().getClass().getSimpleName() + ")", splash.get().getWindow().getDecorView());
        // Lets the splash run its 6 s of delayed work, after which it starts the main screen.
        idle(6000);

        Intent main = nextStarted();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = controller.get();
        MainFragment home = (MainFragment) activity.firstFragment;
        // The feed arrives from a background thread, so each round sleeps in real time for that
        // thread and then idles the looper for the main-thread callbacks. It gives up after about
        // 100 rounds, roughly 10 s of real time, and then prints whatever is shown.
        for (int i = 0; i < 100 && home.mainAdapter.getItemCount() == 0; i++) {
            Thread.sleep(100);
            idle(100);
        }
        // Extra looper time lets the adapters bind and post their layout work before the screen is
        // printed.
        idle(1000);
        print("main (" + activity.getClass().getSimpleName() + ")", activity.getWindow().getDecorView());
        System.out.println("== home feed faces");
        // Prints the faces grid from the adapter's data rather than from its views, so rows that
        // are scrolled off screen are listed too.
        for (FaceBean face : home.itemAdapter.getData()) {
            System.out.println("  " + face.getTitle() + " (type " + face.getType() + ")");
        }
    }
}
