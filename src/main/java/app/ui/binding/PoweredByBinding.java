/*
 * Binds the powered_by layout, a LinearLayout root holding one image button with ID
 * power_by_button, and exposes that button and the root. bind throws NullPointerException carrying
 * the resource name when the button is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calvalio.CAL.R;

import androidx.viewbinding.ViewBindings;

public final class PoweredByBinding {

  private final LinearLayout rootView;

  public final ImageButton powerByButton;

  private PoweredByBinding(
    LinearLayout rootView,
    ImageButton powerByButton
  ) {
    this.rootView = rootView;
    this.powerByButton = powerByButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PoweredByBinding bind(View rootView) {
    int id;
    missingId:
    {
      ImageButton powerByButton = ViewBindings.findChildViewById(rootView, id = R.id.power_by_button);
      if (powerByButton == null) {
        break missingId;
      }

      return new PoweredByBinding((LinearLayout) rootView, powerByButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static PoweredByBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so the returned view is its own root. When attachToParent
    // is true, that root is then added to parent before binding.
    View root = inflater.inflate(R.layout.powered_by, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
