// Stand-in for the MSA OAID SDK's JLibrary (loads the SDK; MdidSdkHelper needs it first).
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static boolean loaded;

    public static void InitEntry(Context context) {
        loaded = context != null;
    }
}
