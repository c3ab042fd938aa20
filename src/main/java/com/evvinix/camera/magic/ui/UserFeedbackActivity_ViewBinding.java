/*
 * ButterKnife binding for UserFeedbackActivity. The constructor looks up feedbackInfoTv and
 * protocolView in the source view and stores them on the activity, and unbind releases them. A
 * second unbind throws.
 */
package com.evvinix.camera.magic.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinix.camera.magic.R;

public class UserFeedbackActivity_ViewBinding implements Unbinder {

    public UserFeedbackActivity target;

    @UiThread
    public UserFeedbackActivity_ViewBinding(UserFeedbackActivity target, View source) {
        this.target = target;

        // Both views are required: a missing id or a wrong view type throws, and the message names
        // the quoted field.
        target.feedbackInfoTv = Utils.findRequiredViewAsType(source, R.id.feedback_info_tv, "field 'feedbackInfoTv'", TextView.class);
        target.protocolView = Utils.findRequiredViewAsType(source, R.id.protocol_view, "field 'protocolView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserFeedbackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.feedbackInfoTv = null;
        target.protocolView = null;
    }
}
