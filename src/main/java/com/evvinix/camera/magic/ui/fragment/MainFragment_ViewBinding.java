/*
 * ButterKnife binding that assigns MainFragment's RecyclerView from the inflated view and clears
 * it on unbind. The view is required, so the constructor throws if recycler_view is missing or of
 * another type.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinix.camera.magic.R;

public class MainFragment_ViewBinding implements Unbinder {

    public MainFragment target;

    @UiThread
    public MainFragment_ViewBinding(MainFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainFragment target = this.target;
        // Unbinding twice throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
