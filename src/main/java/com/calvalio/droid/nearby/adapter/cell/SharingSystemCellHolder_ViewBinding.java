/*
 * Extends the base cell binding with the three views specific to SharingSystemCellHolder: the name
 * view, the loading image and the pager. The constructor first lets the base binding fill the
 * shared fields, then looks up these by id. unbind clears these fields and then delegates to the
 * base unbind for the shared ones.
 */
package com.calvalio.droid.nearby.adapter.cell;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.ServiceNameView;

public class SharingSystemCellHolder_ViewBinding extends NearbyServiceCellHolder_ViewBinding {
  private SharingSystemCellHolder target;

  public SharingSystemCellHolder_ViewBinding(SharingSystemCellHolder target, View source) {
    super(target, source);

    this.target = target;

    target.serviceNameView = Utils.findRequiredViewAsType(source, R.id.serviceNameView, "field 'serviceNameView'", ServiceNameView.class);
    target.dataLoading = Utils.findRequiredViewAsType(source, R.id.data_loading, "field 'dataLoading'", ImageView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", RecyclerViewPager.class);
  }

  @Override
  public void unbind() {
    SharingSystemCellHolder target = this.target;
    // This check covers only this class's own target; the base binding keeps a separate reference
    // that super.unbind clears.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serviceNameView = null;
    target.dataLoading = null;
    target.pager = null;

    // Called last so the shared fields are cleared after the subclass fields, and a second unbind
    // has already failed above.
    super.unbind();
  }
}
