/*
 * Binds the alert_continuation_info_cell layout, whose root is a ConstraintLayout, to typed fields
 * for its hint text, route direction view and service name view. inflate builds the layout without
 * attaching it, adds it to parent when asked, and hands the new root to bind. bind looks up each
 * child by ID in declaration order and throws on the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RouteDirectionView;
import com.calvalio.droid.shared.ui.ServiceNameView;

import androidx.viewbinding.ViewBindings;

public final class AlertContinuationBinding {

  private final ConstraintLayout rootView;

  public final TextView hintText;

  public final RouteDirectionView routeDirectionView;

  public final ServiceNameView serviceNameView;

  private AlertContinuationBinding(
    ConstraintLayout rootView,
    TextView hintText,
    RouteDirectionView routeDirectionView,
    ServiceNameView serviceNameView
  ) {
    this.rootView = rootView;
    this.hintText = hintText;
    this.routeDirectionView = routeDirectionView;
    this.serviceNameView = serviceNameView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AlertContinuationBinding bind(View rootView) {
    // Set inside every lookup call, so after a break it names the first missing view. Once an
    // earlier view is absent, the later views are not checked.
    int id;
    missingId:
    {
      TextView hintText = ViewBindings.findChildViewById(rootView, id = R.id.hintText);
      if (hintText == null) {
        break missingId;
      }

      RouteDirectionView routeDirectionView = ViewBindings.findChildViewById(rootView, id = R.id.routeDirectionView);
      if (routeDirectionView == null) {
        break missingId;
      }

      ServiceNameView serviceNameView = ViewBindings.findChildViewById(rootView, id = R.id.serviceNameView);
      if (serviceNameView == null) {
        break missingId;
      }

      return new AlertContinuationBinding((ConstraintLayout) rootView, hintText, routeDirectionView,
          serviceNameView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static AlertContinuationBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false here makes inflate return the new layout root instead of parent, so bind
    // receives the cell itself. Attaching happens afterwards through addView, and only when asked.
    View root = inflater.inflate(R.layout.alert_continuation_info_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
