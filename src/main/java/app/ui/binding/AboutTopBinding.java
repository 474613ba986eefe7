/*
 * Holds typed references to the logo image and to the mission and version text views of the
 * about_top layout, whose root is a LinearLayout. Callers either call inflate, which builds the
 * layout and then calls bind, or pass an already inflated root to bind directly. getRoot returns
 * that root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvalio.CAL.R;

import androidx.viewbinding.ViewBindings;

public final class AboutTopBinding {

  private final LinearLayout rootView;

  public final ImageView logo;

  public final TextView mission;

  public final TextView version;

  private AboutTopBinding(
    LinearLayout rootView,
    ImageView logo,
    TextView mission,
    TextView version
  ) {
    this.rootView = rootView;
    this.logo = logo;
    this.mission = mission;
    this.version = version;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AboutTopBinding bind(View rootView) {
    // Each lookup stores its resource ID here before it searches. When a lookup returns null, the
    // labeled break leaves this holding the failed ID, so the exception message names that view.
    int id;
    missingId:
    {
      ImageView logo = ViewBindings.findChildViewById(rootView, id = R.id.logo);
      if (logo == null) {
        break missingId;
      }

      TextView mission = ViewBindings.findChildViewById(rootView, id = R.id.mission);
      if (mission == null) {
        break missingId;
      }

      TextView version = ViewBindings.findChildViewById(rootView, id = R.id.version);
      if (version == null) {
        break missingId;
      }

      // The cast succeeds only when the layout's root is a LinearLayout; any other root throws
      // ClassCastException.
      return new AboutTopBinding((LinearLayout) rootView, logo, mission, version);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static AboutTopBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.about_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
