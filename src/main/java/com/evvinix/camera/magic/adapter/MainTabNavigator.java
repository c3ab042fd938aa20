/*
 * Supplies a MagicIndicator navigator. The tab count comes from the list, and each title view is
 * built on demand in the two tab colours. A single line indicator is drawn in the selected colour.
 * Taps are only reported to the listener by index, so switching pages is left to the listener.
 */
package com.evvinix.camera.magic.adapter;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.evvinix.camera.magic.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.Arrays;
import java.util.List;

/**
 * Tab titles of a MagicIndicator; a tap on a title reports its index to the listener.
 */
public class MainTabNavigator extends CommonNavigatorAdapter {
    public List<String> titles;
    public OnTabItemClickListener listener;

    public MainTabNavigator(String[] titles, OnTabItemClickListener listener) {
        // Arrays.asList gives a fixed-size list backed by the array, so later writes to the array
        // show up in the tabs.
        this(Arrays.asList(titles), listener);
    }

    public MainTabNavigator(List<String> titles, OnTabItemClickListener listener) {
        this.titles = titles;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        SimplePagerTitleView titleView = new SimplePagerTitleView(context);
        titleView.setText(titles.get(index));
        titleView.setTextSize(16);
        titleView.setNormalColor(ContextCompat.getColor(context, R.color.tab_title_normal));
        titleView.setSelectedColor(ContextCompat.getColor(context, R.color.tab_title_selected));
        // Each view captures its own index. The listener is not null-checked, so it must be set
        // before any title is tapped.
        titleView.setOnClickListener(v -> listener.onTabItemClick(index));
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // Using the selected title colour keeps the line and the active title the same colour.
        indicator.setColors(ContextCompat.getColor(context, R.color.tab_title_selected));
        return indicator;
    }

    public interface OnTabItemClickListener {
        void onTabItemClick(int index);
    }
}
