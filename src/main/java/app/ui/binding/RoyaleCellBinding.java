/*
 * Binds a FrameLayout root that holds two nested layouts, an expanded cell and a small cell, each
 * wrapped in its own binding object built by that binding's bind. inflate creates the layout and
 * passes it to bind, and getRoot returns the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;

public final class RoyaleCellBinding {
  private final FrameLayout rootView;
  public final RoyaleExpandedBinding expandedRoyaleCell;
  public final ProfileBinding smallRoyaleCell;

  private RoyaleCellBinding(FrameLayout rootView, RoyaleExpandedBinding expandedRoyaleCell, ProfileBinding smallRoyaleCell) {
    this.rootView = rootView;
    this.expandedRoyaleCell = expandedRoyaleCell;
    this.smallRoyaleCell = smallRoyaleCell;
  }

  public static RoyaleCellBinding bind(View rootView) {
    int id;
    missingId:
    {
      id = R.id.expandedRoyaleCell;
      View expandedRoyaleCellView = ViewBindings.findChildViewById(rootView, id);
      if (expandedRoyaleCellView == null) {
        break missingId;
      }
      // The nested bind runs before smallRoyaleCell is searched, so its work and any exception it
      // raises happen even when the small cell is absent.
      RoyaleExpandedBinding expandedRoyaleCell = RoyaleExpandedBinding.bind(expandedRoyaleCellView);

      id = R.id.smallRoyaleCell;
      View smallRoyaleCellView = ViewBindings.findChildViewById(rootView, id);
      if (smallRoyaleCellView == null) {
        break missingId;
      }
      ProfileBinding smallRoyaleCell = ProfileBinding.bind(smallRoyaleCellView);

      return new RoyaleCellBinding((FrameLayout) rootView, expandedRoyaleCell, smallRoyaleCell);
    }
    // Covers only the two outer IDs; exceptions thrown inside the nested bind calls propagate out
    // of those calls instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static RoyaleCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile_royale_base_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public FrameLayout getRoot() {
    return rootView;
  }
}
