/*
 * ButterKnife binding for TabFragment's tab strip and its ViewPagerFixed. Both views are required,
 * so the constructor throws if either id is missing from the layout or has another type. unbind
 * sets both fields to null.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.base.ViewPagerFixed;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class TabFragment_ViewBinding implements Unbinder {

    public TabFragment target;

    @UiThread
    public TabFragment_ViewBinding(TabFragment target, View source) {
        this.target = target;

        target.mMainMagicIndicator = Utils.findRequiredViewAsType(source, R.id.tab_top_magic_indicator, "field 'mMainMagicIndicator'", MagicIndicator.class);
        target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.tab_content_view_pager, "field 'mContentViewPager'", ViewPagerFixed.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TabFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail at the check above.
        this.target = null;

        target.mMainMagicIndicator = null;
        target.mContentViewPager = null;
    }
}
