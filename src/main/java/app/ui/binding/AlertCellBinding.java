/*
 * Holds direct references to an alert cell's action and icon images and its title and subtitle
 * texts, taken from a layout whose root is a FrameLayout. inflate creates the layout and passes
 * its root to bind. bind may also be given an existing root, and it fails unless all six expected
 * child views exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;

public final class AlertCellBinding {
  private final FrameLayout rootView;
  public final ImageView action;
  public final ImageView icon;
  public final TextView subtitle;
  public final TextView title;

  private AlertCellBinding(FrameLayout rootView, ImageView action, LinearLayout cellRoute, FrameLayout root, LinearLayout group, ImageView icon, TextView subtitle, TextView title) {
    this.rootView = rootView;
    this.action = action;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  /**
   * Each ID is stored in id right before its lookup, so a break leaves id naming the first child
   * not found; if cell_route is absent, for example, group and the rest are never searched.
   */
  public static AlertCellBinding bind(View rootView) {
    int id;
    missingId:
    {
      id = R.id.action;
      ImageView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }
      id = R.id.cell_route;
      LinearLayout cellRoute = ViewBindings.findChildViewById(rootView, id);
      if (cellRoute == null) {
        break missingId;
      }
      // The root is cast because findChildViewById searches only below rootView; a root that is
      // not a FrameLayout throws ClassCastException here, after action and cell_route were already
      // found.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.group;
      LinearLayout group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }
      id = butterknife.runtime.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }
      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }
      id = butterknife.runtime.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      return new AlertCellBinding((FrameLayout) rootView, action, cellRoute, root, group, icon, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflating with attachToRoot false lets parent supply layout parameters without adding the
   * view. The view is added only when attachToParent is true, which then needs a non-null parent.
   */
  public static AlertCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.alert_view_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public FrameLayout getRoot() {
    return rootView;
  }
}
