/*
 * Looks up the three views InactiveCellHolder needs by id inside the given root view and stores
 * them in its fields; unbind later clears those fields again.
 */
package com.calvalio.droid.nearby.adapter.cell;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class InactiveCellHolder_ViewBinding implements Unbinder {
  private InactiveCellHolder target;

  public InactiveCellHolder_ViewBinding(InactiveCellHolder target, View source) {
    this.target = target;

    target.inactiveButton = Utils.findRequiredViewAsType(source, R.id.show_inactive_button, "field 'inactiveButton'", Button.class);
    target.loadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'loadingContainer'", ImageView.class);
    target.bottomBorder = Utils.findRequiredView(source, R.id.bottom_border, "field 'bottomBorder'");
  }

  @Override
  public void unbind() {
    InactiveCellHolder target = this.target;
    // Clearing target first means a second unbind call fails here instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inactiveButton = null;
    target.loadingContainer = null;
    target.bottomBorder = null;
  }
}
