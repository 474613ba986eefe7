/*
 * Binds the price_tag_view layout to fields for the product and surge icons and the plain and
 * struck text views. inflate adds the layout's views under a required non-null parent and then
 * binds against parent itself, so the lookups search the parent's descendants. No accessor for a
 * root is offered. bind throws NullPointerException naming the first of the four IDs it cannot
 * find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.TransitImageView;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;

public final class PriceTagBinding {

  public final TransitImageView productIcon;

  public final TextView strikedTextView;

  public final TransitImageView surgeIcon;

  public final TextView textTextView;

  private PriceTagBinding(
    View rootView,
    TransitImageView productIcon,
    TextView strikedTextView,
    TransitImageView surgeIcon,
    TextView textTextView
  ) {
    this.productIcon = productIcon;
    this.strikedTextView = strikedTextView;
    this.surgeIcon = surgeIcon;
    this.textTextView = textTextView;
  }

  public static PriceTagBinding bind(View rootView) {
    int id;
    missingId:
    {
      TransitImageView productIcon = ViewBindings.findChildViewById(rootView, id = R.id.productIcon);
      if (productIcon == null) {
        break missingId;
      }

      TextView strikedTextView = ViewBindings.findChildViewById(rootView, id = R.id.strikedTextView);
      if (strikedTextView == null) {
        break missingId;
      }

      TransitImageView surgeIcon = ViewBindings.findChildViewById(rootView, id = R.id.surgeIcon);
      if (surgeIcon == null) {
        break missingId;
      }

      TextView textTextView = ViewBindings.findChildViewById(rootView, id = R.id.textTextView);
      if (textTextView == null) {
        break missingId;
      }

      return new PriceTagBinding(rootView, productIcon, strikedTextView, surgeIcon, textTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static PriceTagBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // parent must be non-null because the views are attached to it and it becomes the view that
    // bind searches. A null parent fails here with a NullPointerException whose message is parent.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated views to parent, which is why the IDs are
    // found by searching parent rather than a returned root.
    inflater.inflate(R.layout.price_tag_view, parent);
    return bind(parent);
  }
}
