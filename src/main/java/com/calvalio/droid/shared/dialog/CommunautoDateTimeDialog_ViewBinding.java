/*
 * Binds CommunautoDateTimeDialog's two date pickers and its label from the inflated layout, in the
 * way ButterKnife binders do, and clears them on unbind. All three lookups are required, so a
 * layout lacking any of them fails at binding time, and unbind may be called only once.
 */
package com.calvalio.droid.shared.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.HorizontalDatePicker;

public class CommunautoDateTimeDialog_ViewBinding implements Unbinder {
  private CommunautoDateTimeDialog target;

  public CommunautoDateTimeDialog_ViewBinding(CommunautoDateTimeDialog target, View source) {
    this.target = target;

    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", HorizontalDatePicker.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTime'", HorizontalDatePicker.class);
    target.until = Utils.findRequiredViewAsType(source, R.id.until, "field 'until'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunautoDateTimeDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.startTime = null;
    target.endTime = null;
    target.until = null;
  }
}
