// Stand-in for the lcw image picker's ConfigManager: the picker's shared settings.
package com.lcw.library.imagepicker.manager;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    // A picked item goes on to the video swap screen instead of back to the caller.
    public boolean videoSwap;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isVideoSwap() {
        return videoSwap;
    }
}
