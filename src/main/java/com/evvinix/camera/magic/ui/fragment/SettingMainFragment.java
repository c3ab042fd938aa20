/*
 * Runs the settings screen: four menu rows open the privacy policy, the user agreement, feedback
 * or an upgrade check, and every tap is reported as one tracked event with a menu id from 0 to 3.
 * The protocol pages use a URL chosen by the running app's package name. On resume it loads a
 * native express ad into the container view, at most once every five seconds, and catches any
 * failure so the screen still resumes.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.AdxApiImpl;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.SettingProtocolActivity;
import com.evvinix.camera.magic.ui.UserFeedbackActivity;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.listener.NativeExpressAdEventListener;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingMainFragment extends BaseFragment implements View.OnClickListener {

  public static final String TAG = SettingMainFragment.class.getSimpleName();
  /**
   * Time in ms of the last successful ad load; it starts at 0, so the first onResume always loads.
   */
  public long lastAdLoadTime = 0L;

  @BindView(R.id.native_ad_container)
  public ViewGroup mNativeContainerView;

  @Override
  public void initViews(View view) {

  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_settings_main;
  }

  @Override
  public void loadData() {

  }

  @Optional
  @OnClick({R.id.item_privacy_policy, R.id.item_user_agreement, R.id.item_feedback,
      R.id.item_update_check})
  @Override
  public void onClick(View v) {
    // Filled with the tapped row's menu id; a view id outside the four cases sends the event with
    // an empty map.
    Map<String, String> params = new HashMap<>();
    Intent intent = null;
    switch (v.getId()) {
      case R.id.item_privacy_policy:
        intent = new Intent(getActivity(), SettingProtocolActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", "隐私政策");

        // Two specific package names each get their own privacy page; any other package gets the
        // default page.
        if("com.evvinix.camera.tiantian".equals(MyApp.sInstance.getPackageName())){
          intent.putExtra("url", "http://www.vendor-site.example/ttcamera/tiantian_privacy.html");

        }else if("com.cys.mars.camera".equals(MyApp.sInstance.getPackageName())){
          intent.putExtra("url", "http://www.vendor-site.example/marscamera/mars_privacy.html");

        }else{
          intent.putExtra("url", "http://www.vendor-site.example/camera/privacy.html");
        }
        startActivity(intent);
        params.put("menuId", "0");
        break;
      case R.id.item_user_agreement:
        intent = new Intent(getActivity(), SettingProtocolActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", "用户协议");
        // Same package-name choice as the privacy policy, with each app's agreement page.
        if("com.evvinix.camera.tiantian".equals(MyApp.sInstance.getPackageName())){
          intent.putExtra("url", "http://www.vendor-site.example/ttcamera/tiantian_agreement.html");
        }else if("com.cys.mars.camera".equals(MyApp.sInstance.getPackageName())){
          intent.putExtra("url", "http://www.vendor-site.example/marscamera/mars_agreement.html");
        }else{
          intent.putExtra("url", "http://www.vendor-site.example/camera/agreement.html");
        }
        startActivity(intent);
        params.put("menuId", "1");
        break;
      case R.id.item_feedback:
        intent = new Intent(getActivity(), UserFeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        params.put("menuId", "2");
        break;
      case R.id.item_update_check:
        // Asks the upgrade library to check for a new version; no activity is started here, only
        // the event is logged.
        Beta.checkUpgrade();
        params.put("menuId", "3");
        break;
    }
    MobclickAgent.onEvent(CommonUtils.getContext(), "eID_setting_menu_click", params);
  }

  @Override
  public void onResume() {

    // Throttles loads to one per 5000 ms, e.g. a resume at 10,000 ms after a load at 7,000 ms is
    // only 3,000 ms later and is skipped.
    if(System.currentTimeMillis() - lastAdLoadTime > 5000){
      synchronized (this) {
        // Any Throwable from the ad calls is caught and logged; lastAdLoadTime is then left
        // unchanged, so the next resume tries again.
        try {
          Log.i(TAG, "load native express AD ...");
          NativeExpressAd nativeExpressAd = AdxApiImpl.getInstance().getNativeExpressAd(getActivity());
          nativeExpressAd.setSlotId("camera_setting_native");
          nativeExpressAd.setContainerView(mNativeContainerView);
          // The slot is the full screen width in pixels with a fixed height of 300.
          nativeExpressAd.setSlotViewSize((int) UIUtils.getScreenWidth(getContext()), 300);
          nativeExpressAd.setOnAdEventListener(new NativeExpressAdEventListener(getContext(), "camera_setting_native"));
          nativeExpressAd.load(1);
          nativeExpressAd.show();
          lastAdLoadTime = System.currentTimeMillis();
        } catch (Throwable e) {
          Log.e(TAG, "load native express AD failed: " + e, e);
        }
      }
    }

    super.onResume();
  }
}
