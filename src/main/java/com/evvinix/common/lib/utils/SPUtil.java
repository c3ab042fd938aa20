/*
 * Wraps the default MMKV instance with typed get and put calls keyed by string. getInstance
 * fetches the store once and keeps it in the static storage field, which every method uses.
 */
package com.evvinix.common.lib.utils;

import com.tencent.mmkv.MMKV;

/**
 * App settings in the default MMKV store (MMKV.initialize must have run).
 */
public class SPUtil {

    public static SPUtil instance;

    public static final Object LOCK = new Object();

    /**
     * Null until getInstance has run once.
     */
    public static MMKV storage;

    public static SPUtil getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    // Fetched inside the lock together with instance, so both are set before any
                    // other thread sees instance.
                    storage = MMKV.defaultMMKV();
                    instance = new SPUtil();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        // defValue is returned when the key is absent.
        return storage.decodeBool(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // encode is overloaded by value type, so a value should be read back with the matching
        // getter.
        storage.encode(key, value);
    }

    public int getInt(String key, int defValue) {
        return storage.decodeInt(key, defValue);
    }

    public void putInt(String key, int value) {
        storage.encode(key, value);
    }

    public String getString(String key, String defValue) {
        return storage.decodeString(key, defValue);
    }

    public void putString(String key, String value) {
        storage.encode(key, value);
    }

    public void remove(String key) {
        storage.removeValueForKey(key);
    }
}
