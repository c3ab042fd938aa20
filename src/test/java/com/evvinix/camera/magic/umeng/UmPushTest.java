/*
 * Follows a push message from arrival to the screen it opens. A UMessage built from JSON goes to
 * the push agent's message handler, and the notification it posts is read back from the shadow
 * NotificationManager. Sending that notification's content intent must start the mind-test screen
 * with the push's extras. Class setup points the API and tracking properties at local addresses
 * and clears the RetrofitFactory singleton so it is built again after them; class teardown removes
 * both. After each test the PushAgent and UmPushHelper singletons are cleared, so no handler state
 * carries into the next test.
 */
package com.evvinix.camera.magic.umeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evvinix.camera.magic.ui.mindtest.MindTestWebViewActivity;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UmPushTest {

    // MyApp's start-up requests go to a closed local port.
    @BeforeClass
    public static void localServers() {
        System.setProperty("magic.api.base", "http://127.0.0.1:9");
        System.setProperty("magic.track.url", "http://127.0.0.1:9/track");
        // The factory is dropped here so that any instance made during this class is created after
        // the properties above are set.
        RetrofitFactory.instance = null;
    }

    @AfterClass
    public static void defaultServers() {
        System.clearProperty("magic.api.base");
        System.clearProperty("magic.track.url");
        RetrofitFactory.instance = null;
    }

    @After
    public void dropPush() {
        PushAgent.instance = null;
        UmPushHelper.sInstance = null;
    }

    @Test
    public void aMindTestPushIsShownAndItsTapOpensTheTestPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The extra block carries msg_type type_mind_test together with mindTestTitle and homeUrl,
        // which the tap must forward as the title and home_url extras.
        UMessage msg = new UMessage(new JSONObject("{\"msg_id\":\"m1\",\"display_type\":\"notification\","
                + "\"body\":{\"title\":\"今日测试\",\"text\":\"你的性格\",\"after_open\":\"go_custom\"},"
                + "\"extra\":{\"msg_type\":\"type_mind_test\",\"mindTestTitle\":\"性格测试\",\"homeUrl\":\"http://127.0.0.1/t.html\"}}"));

        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, msg);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification is posted by this message, so the first one in the shadow's list
        // is taken.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("今日测试", shadowOf(shown).getContentTitle().toString());
        // Idling the main looper after send runs whatever the PendingIntent queued before the
        // started-activity queue is read.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MindTestWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("性格测试", started.getStringExtra("title"));
        assertEquals("http://127.0.0.1/t.html", started.getStringExtra("home_url"));
    }
}
