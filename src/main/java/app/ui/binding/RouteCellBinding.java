/*
 * Wraps a layout whose root is itself a TransitRouteCell, with no children to look up. inflate
 * creates the layout and bind casts it, storing the same object as both rootView and cell.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.TransitRouteCell;

import java.util.Objects;

public final class RouteCellBinding {
  private final TransitRouteCell rootView;
  public final TransitRouteCell cell;

  private RouteCellBinding(TransitRouteCell rootView, TransitRouteCell cell) {
    this.rootView = rootView;
    this.cell = cell;
  }

  public static RouteCellBinding bind(View rootView) {
    // Fails fast with a NullPointerException mentioning rootView; a root that is not a
    // TransitRouteCell throws ClassCastException on the next line.
    Objects.requireNonNull(rootView, "rootView");
    TransitRouteCell cell = (TransitRouteCell) rootView;

    return new RouteCellBinding((TransitRouteCell) rootView, cell);
  }

  public static RouteCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile_section_item_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public TransitRouteCell getRoot() {
    return rootView;
  }
}
