/*
 * Binds a service name cell whose FrameLayout root contains a single ServiceNameView. inflate
 * builds the layout, and bind checks for that one child before wrapping it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.ServiceNameView;

public final class ServiceNameCellBinding {
  private final FrameLayout rootView;
  public final ServiceNameView serviceNameView;

  private ServiceNameCellBinding(FrameLayout rootView, ServiceNameView serviceNameView) {
    this.rootView = rootView;
    this.serviceNameView = serviceNameView;
  }

  public static ServiceNameCellBinding bind(View rootView) {

    int id = R.id.serviceNameView;
    ServiceNameView serviceNameView = ViewBindings.findChildViewById(rootView, id);
    // With only one lookup, the missing-ID error is thrown inline instead of through a labeled
    // break.
    if (serviceNameView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The FrameLayout cast happens after the child check, so a wrong root type surfaces only once
    // the child was found.
    return new ServiceNameCellBinding((FrameLayout) rootView, serviceNameView);
  }

  public static ServiceNameCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.service_name_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public FrameLayout getRoot() {
    return rootView;
  }
}
