/*
 * Shows a two-tab pager, a video template page and an image picker page, whose tab indicator
 * follows swipes and switches pages on tap. Missing camera, storage and audio permissions are
 * requested up front, and the grant result is handed to the picker fragment. Building the views
 * also loads and shows an interstitial ad when none is held yet, and each resume puts the shared
 * picker config into video-swap mode.
 */
package com.evvinix.scamera.magicui.videoswap;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.AdxApiImpl;
import com.lcw.library.imagepicker.activity.ImagePickerFragment;
import com.lcw.library.imagepicker.manager.ConfigManager;
import com.lcw.library.imagepicker.utils.PermissionUtil;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.base.ViewPagerFixed;
import com.evvinix.common.lib.listener.InterstitialAdEventListener;
import com.evvinix.scamera.R;
import com.evvinix.scamera.magicui.adapter.MainFragmentPagerAdapter;
import com.evvinix.scamera.magicui.adapter.MainTabNavigator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class ImageFragmentActivity extends BaseActivity implements
        MainTabNavigator.OnTabItemClickListener {

    public MagicIndicator magicIndicator;
    public ViewPagerFixed viewPager;

    public CommonNavigator commonNavigator;
    public MainTabNavigator tabNavigator;
    public MainFragmentPagerAdapter pagerAdapter;
    public ImagePickerFragment imagePickerFragment;
    public Fragment videoTabFragment;
    /**
     * Page order is tab order: index 0 is the video tab and index 1 the picker, which must line up
     * with the video_tabnames titles.
     */
    public List<Fragment> fragments = new ArrayList<>(4);

    @Override
    public void onTabItemClick(int position) {
        // The null check covers a tab click arriving before initViews has found the pager;
        // smoothScroll false jumps straight to the page.
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        if (!PermissionUtil.checkPermission(this)) {
            // The grant result comes back with this request code through
            // onRequestPermissionsResult below.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO}, 3);
        }
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.vp_content);
        magicIndicator = findViewById(R.id.mi_main_tab);
        // A limit of 3 is more than the two pages, so both fragments stay alive and keep their
        // state when the user switches tabs.
        if (viewPager != null) viewPager.setOffscreenPageLimit(3);
        imagePickerFragment = new ImagePickerFragment();
        videoTabFragment = new VideoTabFragment();
        Bundle data = new Bundle();
        // Arguments are set before the fragment is handed to the adapter, so they are in place
        // when it is first created.
        data.putString("faceId", "ai_change_face");
        videoTabFragment.setArguments(data);
        fragments.add(videoTabFragment);
        fragments.add(imagePickerFragment);

        commonNavigator = new CommonNavigator(this);
        tabNavigator = new MainTabNavigator(getResources()
                .getStringArray(R.array
                        .video_tabnames), this);
        commonNavigator.setAdapter(tabNavigator);
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        final InterstitialAdEventListener adActionListener = new InterstitialAdEventListener(this, "camera_gallery_interstitial");

        // Any Throwable from the ad SDK, Errors included, is logged and swallowed so a failing ad
        // does not stop the screen from opening.
        try {
            // interstitialAd is an inherited field, so the ad is requested only while it is null
            // and is stored right after load.
            if (interstitialAd == null) {
                Log.i(tag, "load interstitial AD ...");
                final InterstitialAd ad = AdxApiImpl.getInstance().getInterstitialAd(this);
                ad.setSlotId("camera_gallery_interstitial");
                ad.setOnAdEventListener(adActionListener);
                // The slot size is 30% of screen width by 25% of screen height in integer pixels:
                // a 1080x2340 screen gives 324x585.
                ad.setSlotViewSize(getResources().getDisplayMetrics().widthPixels * 3 / 10,
                        getResources().getDisplayMetrics().heightPixels * 3 / 12);
                ad.load();
                interstitialAd = ad;
                ad.show();
            }

        } catch (Throwable t) {
            Log.e(tag, "load interstitial AD failed: " + t, t);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The full-screen ad is shown only after a successful return from the swap screen that a
        // video template starts with the picker's request code.
        if (requestCode == ImagePickerFragment.REQUEST_VIDEO_SWAP_CODE && resultCode == Activity.RESULT_OK) {
            loadFullScreenAd("camera_face_video_another_fsv");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker fragment is created in initViews, so this forwarding relies on initViews
        // having run before any permission result arrives.
        imagePickerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        ConfigManager.getInstance().videoSwap = true;
    }
}
