/*
 * Runs the main screen: a view pager of four fragments driven by a tab indicator, a no-network
 * banner, and full-screen ads at launch and on exit, each limited to once a day. onCreate
 * registers a connectivity receiver and registers the activity with HandlerManager, and onDestroy
 * undoes both. handleMessage reacts to numeric codes by switching tabs, recording that an ad was
 * shown, revealing the banner or finishing. The home fragment is built at once, and the other
 * three are appended 500 ms later, followed by a notifyDataSetChanged call. Ad flags are stored in
 * SPUtil under a prefix plus year*1000+day-of-year.
 */
package com.evvinix.camera.magic;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.adapter.MainFragmentPagerAdapter;
import com.evvinix.camera.magic.adapter.MainTabNavigator;
import com.evvinix.camera.magic.ui.fragment.MainFragment;
import com.evvinix.camera.magic.ui.fragment.MindFragment;
import com.evvinix.camera.magic.ui.fragment.SettingMainFragment;
import com.evvinix.camera.magic.ui.fragment.TabFragment;
import com.evvinix.camera.magic.utils.TrackHelp;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.base.ViewPagerFixed;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.NetworkUtils;
import com.evvinix.common.lib.utils.SPUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class MainActivity extends BaseActivity implements MainTabNavigator.OnTabItemClickListener {
	@BindView(R.id.layout_no_network)
	public View layoutNoNetwork;
	@BindView(R.id.tv_no_network)
	public TextView tvNoNetwork;
	@BindView(R.id.vp_content)
	public ViewPagerFixed mContentViewPager;
	@BindView(R.id.mi_main_tab)
	public MagicIndicator mMainMagicIndicator;

	@BindView(R.id.banner_ad_layout)
	public View bannerLayout;
	@BindView(R.id.banner_ad)
	public FrameLayout bannerAd;
	
	public CommonNavigator commonNavigator;
	public Fragment firstFragment;
	public Fragment tabFragment;
	public Fragment mindFragment;
	public Fragment settingFragment;
    public MainFragmentPagerAdapter pagerAdapter;
    /**
     * Handed to the pager adapter in initViews; the delayed task appends to it and then calls
     * notifyDataSetChanged.
     */
    public List<Fragment> fragments = new ArrayList<>(4);
	
	/**
	 * Used by netBroadcastReceiver for its debug log.
	 */
	public static String getLogTag() {
		return BaseActivity.tag;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_main_root;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册网络监听
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 监听网络状态
		registerReceiver(netBroadcastReceiver, intentFilter);
		HandlerManager.getInstance().register(this);
		
		// 统计应用启动耗时
		HashMap<String, String> paramsMap = new HashMap<>();
		EventTrackUtils.addCommonParams(paramsMap);
		// Measured from MyApp.startTime, so it covers everything that ran before this onCreate.
		long setupTime = System.currentTimeMillis() - MyApp.startTime;
		paramsMap.put("appSetupTime", EventTrackUtils.formatDuration(setupTime));
		MobclickAgent.onEvent(CommonUtils.getContext(), "eID_app_start_time", paramsMap);

		// 首页全屏广告：每天只展示一次，先清除前一天的记录
		int today = Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// The flag key combines the prefix with the year and day of year, so a flag left from an
		// earlier year never matches. Only yesterday's key is removed.
		// Message 200 sets today's key once the home ad has been shown.
		SPUtil.getInstance().remove(new StringBuilder("KEY_EVERYDAY_SHOW_AD").append(today - 1).toString());
		// A missing key reads as false, so the first launch of each day requests the home ad.
		if (!SPUtil.getInstance().getBoolean("KEY_EVERYDAY_SHOW_AD" + today, false)) {
			loadFullScreenAd("camera_home_fullscreenvideo");
		}
	}

	@Override
	public void initViews() {
		if (mContentViewPager != null) {
			// Three pages on each side stay alive, so all four tabs are kept once created.
			mContentViewPager.setOffscreenPageLimit(3);
		}
		
        // Only the home page exists when the adapter is first set, so the pager starts with a
        // single page.
        firstFragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt("type", 2);
        args.putInt("category", 1);
        firstFragment.setArguments(args);
        this.fragments.add(firstFragment);        
        
        // 延迟500ms后创建其余页面
        HandlerManager.getInstance().handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tabFragment = new TabFragment();
				Fragment frag = new MindFragment();
				Bundle args = new Bundle();
				args.putInt("type", 3);
				frag.setArguments(args);
				mindFragment = frag;
		        settingFragment = new SettingMainFragment();
		        // The add order sets pages 1 to 3, which onTabItemClick and the tab titles index
		        // by position.
		        fragments.add(tabFragment);
		        fragments.add(mindFragment);
		        fragments.add(settingFragment);				
		        pagerAdapter.notifyDataSetChanged();
			}
		}, 500);

		commonNavigator = new CommonNavigator(this);
		// One tab per entry of the tabnames array; clicks come back to onTabItemClick.
		tabNavigator = new MainTabNavigator(getResources().getStringArray(R.array.tabnames), this);
		commonNavigator.setAdapter(tabNavigator);
		commonNavigator.setAdjustMode(true);
		mMainMagicIndicator.setNavigator(commonNavigator);
		// Binds the indicator to pager scrolling, so swiping also moves the tab highlight.
		ViewPagerHelper.bind(mMainMagicIndicator, mContentViewPager);
		
        pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mContentViewPager.setAdapter(pagerAdapter);
        
        // Sets the banner once at startup; later changes come through netBroadcastReceiver.
        updateNetworkState();
	}

	@Override
	public void initData() {
		// Request code 0; onRequestPermissionsResult ignores the code and checks phone-state
		// access directly.
		requestPermissions(new String[]{
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
		}, 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registrations in onCreate, so neither the receiver nor the handler link
		// outlives the activity.
		unregisterReceiver(netBroadcastReceiver);
		HandlerManager.getInstance().unregister(this);
		
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Checked after every permission result, so the activation event is sent each time
		// phone-state access is held at that point.
		if (this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			// 埋点发送设备激活状态
			TrackHelp.trackEvent("camera_activate");
		}

	}
	
	public MainTabNavigator tabNavigator;
	
	@Override
	public void onTabItemClick(int index) {
		if (mContentViewPager != null) {
			// Passing false switches pages without the scroll animation.
			mContentViewPager.setCurrentItem(index, false);
		}
		
		// Tab 1 posts message 3000, which handleMessage here does not handle; tab 2 logs the
		// wallpaper-list entry with category title 0.
		if (index == 1) {
			HandlerManager.getInstance().handler.sendEmptyMessage(3000);
		} else if (index == 2) {
			// 发送category 页面进入的事件
			HashMap<String, String> paramMap = new HashMap<String, String>();
			EventTrackUtils.addCommonParams(paramMap);
			paramMap.put("categoryTitle", "0");
			MobclickAgent.onEvent(CommonUtils.getContext(), "eID_enter_wallpaper_list", paramMap);
		}
	}
	
    /**
     * Set by the first accepted press that shows an ad or a toast; the next accepted press exits.
     */
    public boolean backPressedOnce = false;
    /**
     * Time of the last accepted press; ignored presses do not update it.
     */
    public long lastBackPressTime = 0;
    
    // 返回键：首次展示退出广告，再次按下退出
    @Override
    public void onBackPressed() {
    	// Presses under 1200 ms apart are dropped, e.g. a press 1000 ms after the last one does
    	// nothing.
    	if (System.currentTimeMillis() - lastBackPressTime < 1200) {
			// 防误点
			return;
		}
    	lastBackPressTime = System.currentTimeMillis();
    	
    	// Same day number as in onCreate, used to clear yesterday's exit flag and read today's.
    	int today = Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		SPUtil.getInstance().remove(new StringBuilder("key_everyday_exit_show_ad").append(today - 1).toString());
		boolean showed = SPUtil.getInstance().getBoolean("key_everyday_exit_show_ad" + today, false);
        // First press with no exit ad yet today loads that ad; first press after it was shown
        // today gives a toast and a native ad; any later press exits.
        if (!backPressedOnce && !showed) {
            backPressedOnce = true;
            // 展示全屏广告
            loadFullScreenAd("camera_exit_fullscreenvideo");
        } else if (backPressedOnce) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u8fd4\u56de\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_LONG).show();
            // 展示原生广告
            loadNativeExpressAd(bannerAd, "camera_exit2_native");
            backPressedOnce = true;
        }
    }
    
    @Override
    public void handleMessage(Message msg) {
		// Codes 10 and 11 repeat tab clicks on tabs 1 and 2, including their side effects.
		switch (msg.what) {
			case 10:
				onTabItemClick(1);
				break;
			case 11:
			// 发送 category 页面进入的事件
				onTabItemClick(2);
				break;
			// Sets today's home flag, so later launches on the same day skip the ad in onCreate.
			case 200:
            int today = Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			SPUtil.getInstance().putBoolean("KEY_EVERYDAY_SHOW_AD" + today, true);
            break;
        // Sets today's exit flag, so later back presses today skip the full-screen ad, and closes
        // the activity.
        case 204:
            int currentDay = Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        	SPUtil.getInstance().putBoolean("key_everyday_exit_show_ad" + currentDay, true);
        	finish();
            break;
        case 300:
            // Shows the banner container that holds the native ad view.
            bannerLayout.setVisibility(View.VISIBLE);
            break;
        case 302:
            // Clears the native ad views from the container before finishing.
            bannerAd.removeAllViews();
            finish();
            break;
        default:
        	break;
    	}
	}
    
	public void updateNetworkState() {
		NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(this);
		// A null network info counts as offline.
		if (!(networkInfo != null && networkInfo.isConnected())) {
			layoutNoNetwork.setVisibility(View.VISIBLE);
			// 点击提示文字跳转到无线网络设置
			tvNoNetwork.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			});
		} else {
			layoutNoNetwork.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 网络状态广播接收者
	 */
	public BroadcastReceiver netBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// 如果相等的话就说明网络状态发生了变化
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
				boolean netWorkState = networkInfo != null && networkInfo.isConnected();
				// Only connected states update the banner and post message 600; a disconnect
				// leaves the banner as it was.
				if (netWorkState) {
					Log.d(getLogTag(), "netBroadcastReceiver begin");
					updateNetworkState();
					HandlerManager.getInstance().handler.sendEmptyMessage(600);
				}
			}
		}
	};
	
}
