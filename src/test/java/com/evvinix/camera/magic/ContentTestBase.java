package com.evvinix.camera.magic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.utils.SPUtil;
import com.tencent.mmkv.MMKV;

import example.app.api.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Screens of the tabs read the content server stand-in through the app's RetrofitFactory.
 */
public abstract class ContentTestBase {

    public ContentServer server = new ContentServer();

    @Before
    public void startServer() throws Exception {
        server.start(0);
        System.setProperty("magic.api.base", server.baseUrl());
        RetrofitFactory.instance = null;
        HandlerManager.instance = null;
        SPUtil.instance = null;
        MMKV.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("magic.api.base");
        RetrofitFactory.instance = null;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
