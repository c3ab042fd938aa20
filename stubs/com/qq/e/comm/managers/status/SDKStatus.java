// Stand-in for the GDT (Tencent) ad SDK: SDK version.
package com.qq.e.comm.managers.status;

public class SDKStatus {

    /**
     * Always this fixed string, not the version number the GDT SDK reports.
     */
    public static String getIntegrationSDKVersion() {
        return "stand-in-1.0";
    }
}
