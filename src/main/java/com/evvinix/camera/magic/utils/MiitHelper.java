/*
 * Receives the MSA identifier SDK's answer, records in MyApp whether OAID is supported, and reads
 * the OAID. It then shuts the supplier down and passes the OAID to the caller's updater.
 */
package com.evvinix.camera.magic.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.supplier.IdSupplier;
import com.evvinix.camera.magic.MyApp;

/**
 * 检测OAID是否可用
 */
public class MiitHelper implements IIdentifierListener {

	/**
	 * 调用处设置
	 */
	public interface AppIdsUpdater {
		void onOaidObtained(@NonNull final String oaid);
	}

	// 通用回调处理
	public MiitHelper(AppIdsUpdater callback) {
		this.updater = callback;
	}

	public AppIdsUpdater updater;

	public void OnSupport(boolean isSupport, IdSupplier supplier) {
		// With no supplier, neither the support flag nor the callback is touched.
		if (supplier == null) {
			return;
		}
		MyApp.miitSupported = isSupport;
		String oaid = supplier.getOAID();
		Log.d("MiitHelper", "oaid==" + oaid);
		supplier.shutDown();
		if (updater != null)
			updater.onOaidObtained(oaid);
	}
}
