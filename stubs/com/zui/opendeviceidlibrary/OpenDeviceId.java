// Stand-in for the ZUI open-device-id library's OpenDeviceId.
package com.zui.opendeviceidlibrary;

public class OpenDeviceId {
    public interface CallBack {
        void a(OpenDeviceId openDeviceId);
    }
}
