/*
 * Tests HandlerManager, a singleton with a main-looper handler that passes each message to its
 * registered HandlerCallBacks. The first test checks three rules. Registering the same callback
 * twice still delivers once. A callback may unregister itself during dispatch without stopping the
 * others. Unregistering twice does no harm. The second test checks that removing a BaseFragment
 * does not drop a message already queued for another listener. setUp clears the singleton so each
 * test starts with no callbacks.
 */
package com.evvinix.common.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evvinix.common.lib.base.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandlerManagerTest {

    @Before
    public void setUp() {
        HandlerManager.instance = null;
    }

    @Test
    public void everyRegisteredCallbackGetsTheMessageAndNoneAfterUnregister() {
        List<String> seen = new ArrayList<>();
        HandlerManager manager = HandlerManager.getInstance();
        HandlerManager.HandlerCallBack first = msg -> seen.add("first " + msg.what);
        // The second one leaves during dispatch; the first still gets later messages.
        HandlerManager.HandlerCallBack second = new HandlerManager.HandlerCallBack() {
            @Override
            public void handleMessage(android.os.Message msg) {
                seen.add("second " + msg.what);
                manager.unregister(this);
            }
        };
        manager.register(first);
        manager.register(second);
        // Registering first a second time must not add a second entry; the expected list shows it
        // once per message.
        manager.register(first);

        // Both messages are queued before the looper runs, so second removes itself while 600 is
        // dispatched and is gone by 700.
        manager.handler.sendEmptyMessage(600);
        manager.handler.sendEmptyMessage(700);
        shadowOf(Looper.getMainLooper()).idle();
        manager.unregister(first);
        // The second unregister targets a callback that is already gone and must not throw; 701
        // then reaches nobody.
        manager.unregister(first);
        manager.handler.sendEmptyMessage(701);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("first 600", "second 600", "first 700"), seen);
    }

    /**
     * A minimal BaseFragment on a framework layout, just enough to be added to and removed from an
     * activity.
     */
    public static class Page extends BaseFragment {
        public int getLayoutId() { return android.R.layout.simple_list_item_1; }
        public void initViews(View view) { }
        public void loadData() { }
    }

    @Test
    public void aDestroyedFragmentLeavesTheOtherScreensMessagesPending() {
        List<String> seen = new ArrayList<>();
        HandlerManager.getInstance().register(msg -> seen.add("msg " + msg.what));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page fragment = new Page();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        HandlerManager.getInstance().handler.sendEmptyMessage(700);
        // The fragment is removed while message 700 is still queued; the callback registered above
        // must still receive it once the looper idles.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("msg 700"), seen);
    }
}
