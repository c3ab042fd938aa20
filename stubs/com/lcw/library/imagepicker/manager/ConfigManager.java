// Stand-in for the lcw image picker's ConfigManager: the picker's shared settings.
package com.lcw.library.imagepicker.manager;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    // f: a picked item goes on to the video swap screen instead of back to the caller; g: the flow type.
    public boolean f;
    public int g;

    public static ConfigManager b() {
        return INSTANCE;
    }

    public boolean c() {
        return f;
    }
}
