/*
 * Binds the profile_empty_lines_cell layout, whose root is a LinearLayout. bind requires the
 * favorite_go and favorite_image image views to exist under that root and throws
 * NullPointerException naming the first absent one. The binding exposes only the root, through
 * getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvalio.CAL.R;

import androidx.viewbinding.ViewBindings;

public final class ProfileEmptyLinesBinding {

  private final LinearLayout rootView;

  private ProfileEmptyLinesBinding(
    LinearLayout rootView,
    LinearLayout linearLayout,
    ImageView favoriteGo,
    ImageView favoriteImage
  ) {
    this.rootView = rootView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProfileEmptyLinesBinding bind(View rootView) {
    // This cast runs before any lookup, so a root that is not a LinearLayout throws
    // ClassCastException even when both children are present.
    LinearLayout linearLayout = (LinearLayout) rootView;
    int id;
    missingId:
    {
      ImageView favoriteGo = ViewBindings.findChildViewById(rootView, id = R.id.favorite_go);
      if (favoriteGo == null) {
        break missingId;
      }

      ImageView favoriteImage = ViewBindings.findChildViewById(rootView, id = R.id.favorite_image);
      if (favoriteImage == null) {
        break missingId;
      }

      return new ProfileEmptyLinesBinding((LinearLayout) rootView, linearLayout, favoriteGo,
          favoriteImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ProfileEmptyLinesBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so that bind gets the layout's own root; it is added to parent only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.profile_empty_lines_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
