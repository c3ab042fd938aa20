/*
 * Implements InnerIdSupplier and OpenDeviceId.CallBack with methods that are all native, including
 * the AAID, OAID, UDID and VAID getters, isSupported and shutDown. None of their behavior is
 * written in Java here.
 */
package com.bun.miitmdid.supplier.d;

import com.bun.miitmdid.supplier.InnerIdSupplier;
import com.bun.miitmdid.utils.SupplierListener;
import com.zui.opendeviceidlibrary.OpenDeviceId;

public class a implements InnerIdSupplier, OpenDeviceId.CallBack {

    public native void a(SupplierListener listener);

    @Override
    public native void a(OpenDeviceId openDeviceId);

    public native boolean b();

    @Override
    public native String getAAID();

    @Override
    public native String getOAID();

    @Override
    public native String getUDID();

    @Override
    public native String getVAID();

    @Override
    public native boolean isSupported();

    @Override
    public native void shutDown();
}
