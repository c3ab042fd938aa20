/*
 * Hosts a tab strip over a pager of wallpaper lists, one page per category from CommonViewModel.
 * loadData creates the view model once, observes categoryList with showCategoryTabs and asks for
 * categories while no pages exist. showCategoryTabs builds the tab titles and navigator the first
 * time a list arrives, and a message with what 3000 builds one WallPaperListFragment per category
 * from the same list. Tab clicks switch pages without animation and report an event for every
 * position after the first.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.adapter.MainFragmentPagerAdapter;
import com.evvinix.camera.magic.adapter.MainTabNavigator;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.base.ViewPagerFixed;
import com.evvinix.common.lib.bean.CategoryBean;
import com.evvinix.common.lib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class TabFragment extends BaseFragment implements MainTabNavigator.OnTabItemClickListener {

  @BindView(R.id.tab_top_magic_indicator)
  public MagicIndicator mMainMagicIndicator;

  @BindView(R.id.tab_content_view_pager)
  public ViewPagerFixed mContentViewPager;

  public MainFragmentPagerAdapter pagerAdapter;

  public CommonViewModel viewModel;

  /**
   * Pager pages; pagerAdapter is built on this same list and is told to refresh as it grows.
   */
  public List<Fragment> fragments = new ArrayList<>(2);

  public ArrayList<String> titles = new ArrayList<>();

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
  }

  @Override
  public void initViews(View view) {
    if (mContentViewPager != null) {
      mContentViewPager.setEnableScroll(true);
    }
    pagerAdapter = new MainFragmentPagerAdapter(getChildFragmentManager(), fragments);
    mContentViewPager.setAdapter(pagerAdapter);
  }

  public void showCategoryTabs(List<CategoryBean> list) {
    // Titles and the navigator are built only once, so later category updates refresh the pager
    // but keep the first list's tab labels.
    if (titles.size() <= 0) {
      for (CategoryBean categoryBean : list) {
        titles.add(categoryBean.getTitle());
      }
      CommonNavigator navigatorMagic = new CommonNavigator(getContext());
      navigatorMagic.setAdapter(new MainTabNavigator(titles, this));
      navigatorMagic.setAdjustMode(true);
      mMainMagicIndicator.setNavigator(navigatorMagic);
      // Binds the indicator to the pager so swipes move the tab highlight and tab selection
      // follows the pager.
      ViewPagerHelper.bind(mMainMagicIndicator, mContentViewPager);
    }
    pagerAdapter.notifyDataSetChanged();
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_tab;
  }

  @Override
  public void loadData() {
    // Guard keeps loadData repeatable: the view model and its observer are created once per
    // fragment instance.
    if (null == viewModel) {
      viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
      viewModel.categoryList.observe(this, this::showCategoryTabs);
    }

    // Categories are requested only while no pages have been built.
    if (fragments.size() == 0) {
      viewModel.loadCategories();
    }
  }

  @Override
  public void onTabItemClick(int position) {
    if (mContentViewPager != null) {
      mContentViewPager.setCurrentItem(position, false);
    }

    // Position 0 is not reported; e.g. tapping the second tab sends its title as categoryTitle.
    if (position > 0) {
      Map<String, String> params = new HashMap<>();
      params.put("categoryTitle", titles.get(position));
      MobclickAgent.onEvent(CommonUtils.getContext(), "eID_enter_wallpaper_list", params);
    }
  }

  @Override
  public void handleMessage(Message message) {
    // Messages that arrive once the activity is gone, finishing or destroyed are dropped before
    // any pager work.
    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
      return;
    }
    super.handleMessage(message);
    switch (message.what) {
      case 3000:
        List<CategoryBean> categoryBeans = viewModel.categoryList.getValue();
        // Pages are built once, from the current category list, and only when that list is
        // non-empty and no pages exist yet.
        if (categoryBeans != null && categoryBeans.size() > 0 && fragments.size() <= 0) {
          for (CategoryBean bean : categoryBeans) {
            String category = bean.getCategory();
            Fragment fragment =
                new WallPaperListFragment();
            Bundle bundle = new Bundle();
            // Each page is told to use three columns, type 1 and its own category key.
            bundle.putInt("column-count", 3);
            bundle.putInt("type", 1);
            bundle.putString("category", category);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            pagerAdapter.notifyDataSetChanged();
          }
        }
        break;
    }
  }
}
