/*
 * ButterKnife binding for SettingProtocolActivity. The constructor fills the activity's webView
 * and protocolView fields from the source view, and unbind sets them back to null. Each binding
 * can be unbound only once.
 */
package com.evvinix.camera.magic.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinix.camera.magic.R;

public class SettingProtocolActivity_ViewBinding implements Unbinder {

    public SettingProtocolActivity target;

    @UiThread
    public SettingProtocolActivity_ViewBinding(SettingProtocolActivity target, View source) {
        this.target = target;

        // A missing view, or one of another type, makes findRequiredViewAsType throw, and the
        // quoted field name appears in its message.
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
        target.protocolView = Utils.findRequiredViewAsType(source, R.id.protocol_view, "field 'protocolView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingProtocolActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.protocolView = null;
    }
}
