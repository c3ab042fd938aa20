/*
 * Supplies the tab titles and the underline indicator for a MagicIndicator CommonNavigator. It
 * makes one text title per string, in the normal text colour or the accent colour when selected. A
 * tap calls back with the tab's index, so the caller decides how the pager follows.
 */
package com.evvinix.scamera.magicui.adapter;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.evvinix.scamera.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Tab titles of a MagicIndicator; a tap on a title reports its index to the listener.
 */
public class MainTabNavigator extends CommonNavigatorAdapter {
    /**
     * The array is kept by reference, and its length sets the tab count.
     */
    public String[] titles;
    public OnTabItemClickListener listener;

    public MainTabNavigator(String[] titles, OnTabItemClickListener listener) {
        this.titles = titles;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        // A new view is built for each index, with its text from the titles array.
        SimplePagerTitleView titleView = new SimplePagerTitleView(context);
        titleView.setText(titles[index]);
        titleView.setTextSize(16);
        titleView.setNormalColor(ContextCompat.getColor(context, R.color.color_scamera_text));
        titleView.setSelectedColor(ContextCompat.getColor(context, R.color.F65465));
        // The index is captured when the view is built; a null listener would throw on the first
        // tap.
        titleView.setOnClickListener(v -> listener.onTabItemClick(index));
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // A single colour, so the underline looks the same under every tab.
        indicator.setColors(ContextCompat.getColor(context, R.color.F65465));
        return indicator;
    }

    public interface OnTabItemClickListener {
        void onTabItemClick(int position);
    }
}
