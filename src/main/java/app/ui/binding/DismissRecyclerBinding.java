/*
 * Binds a layout whose root is a DragToDismissConstraintLayout holding one RecyclerView. bind
 * takes an inflated root, and both rootView and dismissLayout end up referring to that same root.
 */
package app.ui.binding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;

public final class DismissRecyclerBinding {
  private final DragToDismissConstraintLayout rootView;
  public final DragToDismissConstraintLayout dismissLayout;
  public final RecyclerView recyclerView;

  private DismissRecyclerBinding(DragToDismissConstraintLayout rootView, DragToDismissConstraintLayout dismissLayout, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.dismissLayout = dismissLayout;
    this.recyclerView = recyclerView;
  }

  public static DismissRecyclerBinding bind(View rootView) {
    // The cast comes first, so a root of another type throws ClassCastException before the
    // recycler is searched.
    DragToDismissConstraintLayout dismissLayout = (DragToDismissConstraintLayout) rootView;

    int id = R.id.recyclerView;
    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
    // With only one required child there is no labeled block; the missing ID is reported directly.
    if (recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new DismissRecyclerBinding((DragToDismissConstraintLayout) rootView, dismissLayout, recyclerView);
  }

  public DragToDismissConstraintLayout getRoot() {
    return rootView;
  }
}
