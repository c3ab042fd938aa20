/*
 * ButterKnife binding for CombineActivity. The constructor lets the superclass bind its fields
 * first, then finds the required use_this_picture TextView.
 */
package com.evvinix.camera.magic.ui.combine;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.evvinix.camera.magic.R;

/**
 * Assigns CombineActivity's own view field after the base screen's fields.
 */
public class CombineActivity_ViewBinding extends CameraBaseActivity_ViewBinding {
  public CombineActivity target;

  @UiThread
  public CombineActivity_ViewBinding(CombineActivity target, View source) {
    super(target, source);
    this.target = target;

    target.usePicture = Utils.findRequiredViewAsType(source, R.id.use_this_picture, "field 'usePicture'", TextView.class);
  }

  @Override
  public void unbind() {
    CombineActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usePicture = null;
    // The subclass field is cleared before the base fields, the reverse of the constructor's
    // order.
    super.unbind();
  }
}
