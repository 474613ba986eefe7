/*
 * Looks up the five paywall views by id inside the given view (rays, container, button, crown and
 * description) and stores them in RoyalePaywallCellHolder's fields. Each lookup is required, so a
 * layout without one of these ids fails when the binding is built. unbind drops every reference so
 * the holder no longer keeps those views.
 */
package com.calvalio.droid.nearby.adapter.cell;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RaysView;

public final class RoyalePaywallCellHolder_ViewBinding implements Unbinder {
  private RoyalePaywallCellHolder target;

  public RoyalePaywallCellHolder_ViewBinding(RoyalePaywallCellHolder target, View view) {
    this.target = target;

    target.raysView = Utils.findRequiredViewAsType(view, R.id.raysView, "field 'raysView'", RaysView.class);
    target.paywallRoyaleContainer = Utils.findRequiredViewAsType(view, R.id.paywallRoyaleContainer, "field 'paywallRoyaleContainer'", ConstraintLayout.class);
    target.paywallButton = Utils.findRequiredViewAsType(view, R.id.paywallButton, "field 'paywallButton'", TextView.class);
    target.paywallCrown = Utils.findRequiredViewAsType(view, R.id.paywallCrown, "field 'paywallCrown'", AppCompatImageView.class);
    target.paywallDescription = Utils.findRequiredViewAsType(view, R.id.paywallDescription, "field 'paywallDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    RoyalePaywallCellHolder target = this.target;
    // Nulling target right after this check makes any second unbind call throw instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.raysView = null;
    target.paywallRoyaleContainer = null;
    target.paywallButton = null;
    target.paywallCrown = null;
    target.paywallDescription = null;
  }
}
