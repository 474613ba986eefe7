/*
 * Binds a cell whose ConstraintLayout root contains a showLinesTitle text. inflate creates the
 * layout detached, bind checks that one child before wrapping it, and getRoot returns the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;

public final class ShowLinesCellBinding {
  private final ConstraintLayout rootView;
  public final TextView showLinesTitle;

  private ShowLinesCellBinding(ConstraintLayout rootView, ConstraintLayout root, TextView showLinesTitle) {
    this.rootView = rootView;
    this.showLinesTitle = showLinesTitle;
  }

  public static ShowLinesCellBinding bind(View rootView) {
    // The cast comes before the lookup, so a non-ConstraintLayout root throws ClassCastException
    // even if the title is present.
    ConstraintLayout root = (ConstraintLayout) rootView;

    int id = R.id.showLinesTitle;
    TextView showLinesTitle = ViewBindings.findChildViewById(rootView, id);
    // There is a single required child, so the error is thrown inline rather than through a
    // labeled break.
    if (showLinesTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ShowLinesCellBinding((ConstraintLayout) rootView, root, showLinesTitle);
  }

  public static ShowLinesCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile_show_lines_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}
