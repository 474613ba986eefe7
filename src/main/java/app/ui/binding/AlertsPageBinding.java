/*
 * Gives typed access to the views of a service alerts page whose root is a ConstraintLayout: a
 * push button, two recyclers, a drag-to-dismiss overlay, a route direction view and a shadow
 * container. inflate builds the layout and hands its root to bind, which finds eight child views
 * in a fixed order and throws on the first one that is absent. Only six of them are kept as
 * fields, and no root accessor is offered.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.IconButton;
import com.calvalio.droid.shared.ui.RouteDirectionView;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissOverlay;

public final class AlertsPageBinding {
  public final IconButton alertPushButton;
  public final RecyclerView alertsRecycler;
  /**
   * Found under the ID dismissOverlayAlerts, not an ID matching the field name.
   */
  public final DragToDismissOverlay dismissOverlay;
  public final RouteDirectionView routeDirectionView;
  public final RecyclerView routeNameRecycler;
  public final FrameLayout shadowView;

  private AlertsPageBinding(ConstraintLayout root, IconButton alertPushButton, View alertsCustomOverlay, RecyclerView alertsRecycler, DragToDismissOverlay dismissOverlay, FrameLayout layoutContainer, RouteDirectionView routeDirectionView, RecyclerView routeNameRecycler, FrameLayout shadowView) {
    this.alertPushButton = alertPushButton;
    this.alertsRecycler = alertsRecycler;
    this.dismissOverlay = dismissOverlay;
    this.routeDirectionView = routeDirectionView;
    this.routeNameRecycler = routeNameRecycler;
    this.shadowView = shadowView;
  }

  /**
   * The labeled block is left by break as soon as a lookup returns null; because id is assigned
   * before every lookup, the message names that exact view. alertsCustomOverlay and
   * layoutContainer must be present even though the resulting object does not keep them.
   */
  public static AlertsPageBinding bind(View rootView) {
    int id;
    missingId:
    {
      id = R.id.alertPushButton;
      IconButton alertPushButton = ViewBindings.findChildViewById(rootView, id);
      if (alertPushButton == null) {
        break missingId;
      }
      id = R.id.alertsCustomOverlay;
      View alertsCustomOverlay = ViewBindings.findChildViewById(rootView, id);
      if (alertsCustomOverlay == null) {
        break missingId;
      }
      id = R.id.alertsRecycler;
      RecyclerView alertsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (alertsRecycler == null) {
        break missingId;
      }
      id = R.id.dismissOverlayAlerts;
      DragToDismissOverlay dismissOverlay = ViewBindings.findChildViewById(rootView, id);
      if (dismissOverlay == null) {
        break missingId;
      }
      id = R.id.layoutContainer;
      FrameLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }
      id = R.id.routeDirectionView;
      RouteDirectionView routeDirectionView = ViewBindings.findChildViewById(rootView, id);
      if (routeDirectionView == null) {
        break missingId;
      }
      id = R.id.routeNameRecycler;
      RecyclerView routeNameRecycler = ViewBindings.findChildViewById(rootView, id);
      if (routeNameRecycler == null) {
        break missingId;
      }
      id = R.id.shadowView;
      FrameLayout shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }
      // The ConstraintLayout cast runs only after every lookup succeeds, so a root of another type
      // throws ClassCastException instead of a missing-ID error.
      return new AlertsPageBinding((ConstraintLayout) rootView, alertPushButton, alertsCustomOverlay, alertsRecycler, dismissOverlay, layoutContainer, routeDirectionView, routeNameRecycler, shadowView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException whose message ends with the full resource name returned by
    // getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * The layout is inflated detached against parent and added only when attachToParent is true; the
   * new root is then bound.
   */
  public static AlertsPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.service_alerts_page_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
