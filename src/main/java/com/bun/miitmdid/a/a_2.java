/*
 * Declares a class implementing b whose methods are all native, so none of their behavior is in
 * Java; it also nests an empty class a.
 */
package com.bun.miitmdid.a;

import android.content.Context;

import org.json.JSONObject;

public class a_2 implements b {

    public static native a_2 a(Context context);

    public static native boolean a(a_2 provider, JSONObject info);

    public static native boolean b(a_2 provider, JSONObject info);

    public static native boolean c(a_2 provider, JSONObject info);

    public native String a();

    public class a {
    }
}
