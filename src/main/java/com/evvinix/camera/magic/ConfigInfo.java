/*
 * Maps a package name to per-variant settings: a media key, a Umeng app key read from manifest
 * meta-data, and a fixed Umeng secret string. Each method checks the same two package names and
 * falls back to a default for any other name.
 */
package com.evvinix.camera.magic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinix.common.lib.utils.CommonUtils;

public class ConfigInfo {

	/**
	 * A null or unknown name yields the default key, because each check calls equals on the
	 * literal rather than on pkgName.
	 */
	public static String mediaKeyForPackage(String pkgName) {
		String mediaKey = "JADX_MEDIAKEY";
		if ("com.cys.mars.camera".equals(pkgName)) {
			mediaKey = "JADX_MEDIAKEY_MARS";
		} else if ("com.evvinix.camera.tiantian".equals(pkgName)) {
			mediaKey = "JADX_MEDIAKEY_TT";
		}
		return mediaKey;
	}
	
	/**
	 * Null or empty names return an empty string without touching meta-data; for other names the
	 * result is whatever the manifest declares under the chosen key.
	 */
	public static final String getUmengAppKey(Context context, String pkgName) {
		String umengAppKey = "";
		if (TextUtils.isEmpty(pkgName)) {
			Log.w("ConfigInfo", "pkgName is null, no umeng app Key");
			return umengAppKey;
		}
		if ("com.evvinix.camera.tiantian".equals(pkgName)) {
			umengAppKey = CommonUtils.getMetaData(context, "UMENG_APPKEY_TT");
		} else if ("com.cys.mars.camera".equals(pkgName)) {
			umengAppKey = CommonUtils.getMetaData(context, "UMENG_APPKEY_MARS");
		} else {
			umengAppKey = CommonUtils.getMetaData(context, "UMENG_APPKEY");
		}
		return umengAppKey;
	}
	
	/**
	 * Returns a constant per package instead of reading meta-data; null and empty names both give
	 * an empty string.
	 */
	public static final String getUmengSecretKey(String pkgName) {
		if (pkgName == null || "".equals(pkgName)) {
			Log.w("ConfigInfo", "pkgName is null, no umeng Secret Key");
			return "";
		}

		if ("com.evvinix.camera.tiantian".equals(pkgName)) {
			return "UMENG_SECRET_PLACEHOLDER_TT";
		} else if ("com.cys.mars.camera".equals(pkgName)) {
			return "UMENG_SECRET_PLACEHOLDER_MARS";
		} else {
			return "UMENG_SECRET_PLACEHOLDER_DEFAULT";
		}
	}

}
