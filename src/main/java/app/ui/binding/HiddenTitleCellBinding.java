/*
 * Wraps the hidden title cell layout, whose root is a ConstraintLayout holding one required text
 * view. inflate builds the view tree, attaches it only on request and passes the root to bind.
 * bind finds the text view or throws a NullPointerException naming its resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;

public final class HiddenTitleCellBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView hiddenTextView;

  private HiddenTitleCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView hiddenTextView) {
    this.rootView = rootView;
    this.hiddenTextView = hiddenTextView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiddenTitleCellBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater give the root the parent's layout params without
    // attaching it; attachment happens just below, and only when asked.
    View root = inflater.inflate(R.layout.hidden_title_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiddenTitleCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      TextView hiddenTextView = ViewBindings.findChildViewById(rootView, R.id.hiddenTextView);
      if (hiddenTextView == null) {
        id = R.id.hiddenTextView;
        break missingId;
      }
      // The cast throws ClassCastException if the bound root is not a ConstraintLayout.
      return new HiddenTitleCellBinding((ConstraintLayout) rootView, hiddenTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
