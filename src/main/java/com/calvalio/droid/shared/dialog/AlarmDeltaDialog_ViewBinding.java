/*
 * Connects AlarmDeltaDialog's view fields to the views of the inflated layout and clears them
 * again, in the way ButterKnife binders do. The constructor looks up each view under its id. The
 * required lookups fail when a view is missing or has the wrong type, while the picker and text
 * field are optional and may be left null, which is why the dialog checks them before use.
 */
package com.calvalio.droid.shared.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.droid.shared.ui.HorizontalNumberPicker;

public class AlarmDeltaDialog_ViewBinding implements Unbinder {
  private AlarmDeltaDialog target;

  /**
   * Assigns directly into the dialog's package-visible fields, so those fields must stay
   * non-private.
   */
  public AlarmDeltaDialog_ViewBinding(AlarmDeltaDialog target, View source) {
    this.target = target;

    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    target.mainImage = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.main_image, "field 'mainImage'", ImageView.class);
    target.bellMask = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.bell_mask, "field 'bellMask'", ImageView.class);
    target.bell = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.bell, "field 'bell'", ImageView.class);
    target.focusHelper = Utils.findRequiredView(source, com.calvalio.CAL.R.id.focus_helper, "field 'focusHelper'");
    target.topText = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.delta_text_top, "field 'topText'", TextView.class);
    target.deltaPicker = Utils.findOptionalViewAsType(source, com.calvalio.CAL.R.id.delta_picker, "field 'deltaPicker'", HorizontalNumberPicker.class);
    target.deltaText = Utils.findOptionalViewAsType(source, com.calvalio.CAL.R.id.delta_picker_text, "field 'deltaText'", EditText.class);
    target.bottomText = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.delta_text_bottom, "field 'bottomText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A binder unbinds only once; a second call throws because target has already been cleared.
    AlarmDeltaDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.titleText = null;
    target.mainImage = null;
    target.bellMask = null;
    target.bell = null;
    target.focusHelper = null;
    target.topText = null;
    target.deltaPicker = null;
    target.deltaText = null;
    target.bottomText = null;
  }
}
