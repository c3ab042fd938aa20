/*
 * ButterKnife binding for SettingMainFragment. It sets the required native-ad container and routes
 * clicks on four settings rows to target.onClick. The rows are kept in clickViews so that unbind
 * can detach the same listeners it attached.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinix.camera.magic.R;

public class SettingMainFragment_ViewBinding implements Unbinder {

    public SettingMainFragment target;

    public View[] clickViews;

    @UiThread
    public SettingMainFragment_ViewBinding(SettingMainFragment target, View source) {
        this.target = target;

        target.mNativeContainerView = Utils.findRequiredViewAsType(source, R.id.native_ad_container, "field 'mNativeContainerView'", ViewGroup.class);
        // @Optional @OnClick: rows missing from the layout are skipped.
        clickViews = new View[]{source.findViewById(R.id.item_privacy_policy), source.findViewById(R.id.item_user_agreement),
                source.findViewById(R.id.item_feedback), source.findViewById(R.id.item_update_check)};
        // DebouncingOnClickListener drops taps that follow too closely, so a quick double tap runs
        // onClick once.
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });
            }
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingMainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNativeContainerView = null;
        // Null entries are skipped here as in the constructor, since absent rows never got a
        // listener.
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(null);
            }
        }
        // Dropping the array releases the views along with the target.
        clickViews = null;
    }
}
