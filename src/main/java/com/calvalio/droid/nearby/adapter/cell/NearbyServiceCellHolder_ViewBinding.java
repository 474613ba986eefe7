/*
 * Looks up the views shared by all nearby service cells by id and stores them in the holder's
 * fields; unbind clears them.
 */
package com.calvalio.droid.nearby.adapter.cell;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.PagerImageView;

public class NearbyServiceCellHolder_ViewBinding implements Unbinder {
  private NearbyServiceCellHolder target;

  public NearbyServiceCellHolder_ViewBinding(NearbyServiceCellHolder target, View source) {
    this.target = target;

    target.itemContent = Utils.findRequiredView(source, R.id.routeItemContent, "field 'itemContent'");
    target.pagination = Utils.findRequiredViewAsType(source, R.id.pagination, "field 'pagination'", PagerImageView.class);
    // The favorite icon is optional, so this field can stay null, which is why bind checks it
    // before use.
    target.favorite = Utils.findOptionalViewAsType(source, R.id.route_favorite, "field 'favorite'", ImageView.class);
  }

  @Override
  public void unbind() {
    NearbyServiceCellHolder target = this.target;
    // A second unbind call fails here, because target is nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemContent = null;
    target.pagination = null;
    target.favorite = null;
  }
}
