/*
 * Applies the ad-config reply from an RxJava stream; only onNext and onError do any work. The
 * level is set on MyApp.adLevel, then drives the protection flag, then is stored under "adConfig",
 * all in that order. Because all three steps read the same field, the stored value matches the
 * applied one.
 */
package com.evvinix.camera.magic;

import android.util.Log;

import androidx.annotation.NonNull;

import com.obmevel.android.p1.AdxApiImpl;
import com.evvinix.common.lib.bean.AdConfigBean;
import com.evvinix.common.lib.utils.SPUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Handles the ad-config reply: updates MyApp.adLevel and the ad SDK's new-user protection.
 */
public class AdConfigObserver implements Observer<AdConfigBean>
{
	public final MyApp app;

	public AdConfigObserver(MyApp app)
	{
		this.app = app;
	};

	@Override
	public void onError(Throwable e)
	{
		// On failure adLevel keeps the stored value read in onCreate.
		e.printStackTrace();
	};

	@Override
	public void onNext(@NonNull AdConfigBean bean)
	{
		// No data resets the level to 2. Data without "ad_level" keeps the current value.
		if (bean.getData() == null)
		{
			MyApp.adLevel = 2;
		} else
		{
			// Example: data {"ad_level": 1} gives adLevel 1, turns protection off and stores 1.
			Integer level = (Integer) bean.getData().get("ad_level");
			if (level != null)
			{
				MyApp.adLevel = level;
			}
		}
		Log.d(MyApp.TAG, "Config=" + MyApp.adLevel);
		// Protection is on for any level of 0 or below, including the -1 used when nothing was
		// stored.
		AdxApiImpl.getInstance().setNewUserProtect(MyApp.adLevel <= 0);
		SPUtil.getInstance().putInt("adConfig", MyApp.adLevel);
	}

	@Override
	public void onSubscribe(Disposable disposable)
	{

	}

	@Override
	public void onComplete()
	{

	}
}
