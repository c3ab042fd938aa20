// Stand-in for the MSA OAID SDK's MdidSdkHelper: ids are derived from the device's ANDROID_ID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isSetLog, IIdentifierListener listener) {
        if (!JLibrary.loaded) {
            return 1008615;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return 1008612;
        }
        Supplier supplier = new Supplier(androidId, context.getPackageName());
        if (isSetLog) {
            Log.d("MdidSdkHelper", "oaid " + supplier.oaid);
        }
        listener.OnSupport(true, supplier);
        return 0;
    }

    /**
     * The ids are name-based UUIDs of ANDROID_ID and the package name, so the same inputs always
     * give the same ids; the MSA SDK gets them from the phone vendor's id service instead.
     */
    static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    static class Supplier implements IdSupplier {
        public String oaid;
        public String vaid;
        public String aaid;

        Supplier(String androidId, String packageName) {
            oaid = id("oaid:" + androidId);
            vaid = id("vaid:" + androidId + ":" + packageName);
            aaid = id("aaid:" + packageName + ":" + androidId);
        }

        public String getOAID() { return oaid; }

        public String getVAID() { return vaid; }

        public String getAAID() { return aaid; }

        public String getUDID() { return ""; }

        public boolean isSupported() { return oaid != null; }

        public void shutDown() {
            oaid = null;
            vaid = null;
            aaid = null;
        }
    }
}
