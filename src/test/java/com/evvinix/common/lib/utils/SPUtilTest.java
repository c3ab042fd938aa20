/*
 * Checks that SPUtil values stored through MMKV are read back by a fresh SPUtil instance, and that
 * remove deletes a key. Before each test, MMKV is initialised for the test application and the
 * singleton is cleared.
 */
package com.evvinix.common.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {

    @Before
    public void setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        SPUtil.instance = null;
    }

    @Test
    public void valuesSurviveANewInstanceAndRemoveForgetsThem() {
        SPUtil.getInstance().putBoolean("firstUse", false);
        SPUtil.getInstance().putInt("adConfig", 3);
        SPUtil.getInstance().putString("path", "/sdcard/a.png");
        // storage is the MMKV store behind SPUtil; this long is written to it directly and read
        // back the same way below.
        SPUtil.storage.encode("first_init_time", 1234L);
        SPUtil.getInstance().remove("path");

        // Dropping the singleton forces a new instance, so the reads below come from storage
        // rather than from the old object.
        SPUtil.instance = null;
        SPUtil util = SPUtil.getInstance();
        assertFalse(util.getBoolean("firstUse", true));
        assertEquals(3, util.getInt("adConfig", -1));
        assertEquals(1234L, SPUtil.storage.decodeLong("first_init_time", 0L));
        // The removed key returns the given default, here null.
        assertNull(util.getString("path", null));
    }
}
