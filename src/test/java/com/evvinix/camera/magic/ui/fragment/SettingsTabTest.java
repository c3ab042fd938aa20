/*
 * Checks the settings tab: SettingMainFragment is hosted in a plain activity with ads initialised,
 * and each row's tap starts a page and logs a menu event. click() taps a row, runs posted work and
 * returns the started intent; menuEvents() collects the logged menu clicks; barTitle() reads an
 * activity's custom action bar title. The second test checks, through lastAdLoadTime, that the
 * native ad is not reloaded on every resume.
 */
package com.evvinix.camera.magic.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.TestSupport;
import com.evvinix.camera.magic.ui.SettingProtocolActivity;
import com.evvinix.camera.magic.ui.UserFeedbackActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    @Rule
    public TestSupport support = new TestSupport();
    public ActivityController<FragmentActivity> controller;
    public SettingMainFragment settings;

    @Before
    public void openSettingsTab() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        TestSupport.initAds(controller.get());
        settings = new SettingMainFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        // Idling the main looper runs whatever the fragment posted while being added.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Intent click(int row) {
        settings.getView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap started nothing, as with the update check.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    public static List<String> menuEvents() {
        List<String> events = new ArrayList<>();
        // Robolectric captures log calls per tag; only messages for the settings menu click event
        // are kept, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("event eID_setting_menu_click")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    public static String barTitle(AppCompatActivity activity) {
        // The title lives in the custom action bar view, not in the bar's standard title.
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.mind_actionbar_title)).getText().toString();
    }

    @Test
    public void eachRowOpensItsPageAndIsRecorded() {
        Intent privacy = click(R.id.item_privacy_policy);
        SettingProtocolActivity page = Robolectric.buildActivity(SettingProtocolActivity.class, privacy).setup().get();
        assertEquals("隐私政策", barTitle(page));
        assertEquals("http://www.vendor-site.example/camera/privacy.html", shadowOf(page.webView).getLastLoadedUrl());
        // The back image in the bar finishes the page.
        page.getSupportActionBar().getCustomView().findViewById(R.id.mind_back_img_view).performClick();
        assertTrue(page.isFinishing());

        Intent agreement = click(R.id.item_user_agreement);
        assertEquals(SettingProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("用户协议", agreement.getStringExtra("title"));
        assertEquals("http://www.vendor-site.example/camera/agreement.html", agreement.getStringExtra("url"));

        // The started intent feeds a real build of the feedback screen so that its title and text
        // can be checked.
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class, click(R.id.item_feedback)).setup().get();
        assertEquals("意见反馈", barTitle(feedback));
        assertEquals(feedback.getString(R.string.feedback), feedback.feedbackInfoTv.getText().toString());

        click(R.id.item_update_check);
        // The update check only shows a toast; no page is started.
        assertEquals("你已经是最新版了", ShadowToast.getTextOfLatestToast());
        assertEquals(4, menuEvents().size());
        for (int i = 0; i < 4; i++) {
            // Events follow tap order: privacy 0, agreement 1, feedback 2, update check 3.
            assertTrue(menuEvents().get(i), menuEvents().get(i).endsWith("{menuId=" + i + "}"));
        }
    }

    @Test
    public void theNativeAdShowsOnResumeButNotAgainWithinFiveSeconds() {
        // The ad was shown during the resume in setup.
        assertNotNull(TestSupport.find(settings.mNativeContainerView, "AD"));
        long loaded = settings.lastAdLoadTime;
        // A pause and resume right after loading must not reload, so the load time stays the same.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loaded, settings.lastAdLoadTime);

        // Moving the load time back 5001 ms puts it just past five seconds ago; if loaded is T,
        // the field now holds T-5001.
        settings.lastAdLoadTime -= 5001;
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // A reload sets the field to the current time, at least T, so a value above T-5001 proves
        // it was reassigned.
        assertTrue(settings.lastAdLoadTime > loaded - 5001);
        assertNotNull(TestSupport.find(settings.mNativeContainerView, "AD"));
    }
}
