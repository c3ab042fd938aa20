/*
 * Binds the views of a MainActivity layout into that activity's fields and later clears them. The
 * constructor looks up six views in the given root by id, and unbind() nulls those same fields.
 * Each binder can be unbound once only.
 */
package com.evvinix.camera.magic;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinix.common.lib.base.ViewPagerFixed;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MainActivity_ViewBinding implements Unbinder {

    /**
     * Holds the bound activity until unbind(); a null value marks the bindings as already cleared.
     */
    public MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of the wrong type throws, and the quoted
        // field name appears in that error.
        target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mContentViewPager'", ViewPagerFixed.class);
        target.mMainMagicIndicator = Utils.findRequiredViewAsType(source, R.id.mi_main_tab, "field 'mMainMagicIndicator'", MagicIndicator.class);
        target.tvNoNetwork = Utils.findRequiredViewAsType(source, R.id.tv_no_network, "field 'tvNoNetwork'", TextView.class);
        target.layoutNoNetwork = Utils.findRequiredView(source, R.id.layout_no_network, "field 'layoutNoNetwork'");
        target.bannerAd = Utils.findRequiredViewAsType(source, R.id.banner_ad, "field 'bannerAd'", FrameLayout.class);
        target.bannerLayout = Utils.findRequiredView(source, R.id.banner_ad_layout, "field 'bannerLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind() call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is cleared here, so a field added there must also be
        // nulled here.
        target.mContentViewPager = null;
        target.mMainMagicIndicator = null;
        target.tvNoNetwork = null;
        target.layoutNoNetwork = null;
        target.bannerAd = null;
        target.bannerLayout = null;
    }
}
