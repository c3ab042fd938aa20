/*
 * Loads the video categories for the faceId argument once, then turns them into one tab page each.
 * The pager adapter and showCategories share the fragments list, so pages appear when the list is
 * filled and the adapter is notified. The category list arrives through the view model's LiveData.
 * Tabs are built and bound to the pager only after the pages exist, and a tab tap jumps the pager
 * straight to that page.
 */
package com.evvinix.scamera.magicui.videoswap;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.base.ViewPagerFixed;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.scamera.R;
import com.evvinix.scamera.magicui.CommonViewModel;
import com.evvinix.scamera.magicui.adapter.MainFragmentPagerAdapter;
import com.evvinix.scamera.magicui.adapter.MainTabNavigator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * One VideoTemplateFragment page per video category of the faceId argument, under a tab bar.
 */
public class VideoTabFragment extends BaseFragment implements MainTabNavigator.OnTabItemClickListener {
    public MagicIndicator magicIndicator;
    public ViewPagerFixed viewPager;
    public MainFragmentPagerAdapter pagerAdapter;
    public CommonViewModel viewModel;
    public String faceId;
    /**
     * The adapter holds this same list, so adding to it and then calling notifyDataSetChanged is
     * what shows new pages.
     */
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_tab;
    }

    @Override
    public void initViews(View view) {
        // Without arguments faceId stays null and is still passed on, both to loadVideoCategories
        // and to every page's bundle.
        faceId = getArguments() != null ? getArguments().getString("faceId") : null;
        magicIndicator = view.findViewById(R.id.mi_video_tab);
        viewPager = view.findViewById(R.id.vp_video_tab);
        pagerAdapter = new MainFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void loadData() {
        // The view model is created and observed only once, so calling loadData again does not add
        // a second observer.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
            viewModel.categoriesLiveData.observe(this, this::showCategories);
        }
        // Categories are requested only while there are no pages yet, so an already filled pager
        // is not loaded again.
        if (fragments.size() == 0) {
            viewModel.loadVideoCategories(faceId);
        }
    }

    public void showCategories(List<TempCategoryBean> categories) {
        // A second delivery is ignored once pages exist. An empty list builds nothing, so the
        // pager and tab bar stay empty.
        if (fragments.size() > 0 || categories.size() == 0) {
            return;
        }
        String[] titles = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            TempCategoryBean bean = categories.get(i);
            titles[i] = bean.getTitle();
            Fragment fragment = new VideoTemplateFragment();
            Bundle bundle = new Bundle();
            bundle.putString("faceId", faceId);
            bundle.putString("category", bean.getCategory());
            bundle.putString("title", bean.getTitle());
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // The adapter is notified before the tab bar is built, so the pager already has as many
        // pages as there are titles.
        pagerAdapter.notifyDataSetChanged();
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new MainTabNavigator(titles, this));
        navigator.setAdjustMode(true);
        magicIndicator.setNavigator(navigator);
        // Binding keeps the indicator's selected tab in step with pager swipes. Taps come back
        // through onTabItemClick.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onTabItemClick(int position) {
        // The false argument switches to the page at once, without the smooth-scroll animation.
        viewPager.setCurrentItem(position, false);
    }
}
