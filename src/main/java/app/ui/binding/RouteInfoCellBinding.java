/*
 * Binds a route info cell whose root is a LinearLayout and keeps the root, the long-name text and
 * a ServiceNameView. inflate builds the layout detached, adds it to parent only if asked, then
 * calls bind. bind casts the root and checks the two child IDs in order, throwing a
 * NullPointerException that names the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.ServiceNameView;

public final class RouteInfoCellBinding {
    private final LinearLayout rootView;
    public final TextView routeLongName;
    public final ServiceNameView serviceNameView;

    private RouteInfoCellBinding(LinearLayout rootView, LinearLayout root, TextView routeLongName,
            ServiceNameView serviceNameView) {
        this.rootView = rootView;
        this.routeLongName = routeLongName;
        this.serviceNameView = serviceNameView;
    }

    public static RouteInfoCellBinding bind(View rootView) {
        LinearLayout root = (LinearLayout) rootView;
        int id = R.id.route_long_name;
        TextView routeLongName = ViewBindings.findChildViewById(rootView, R.id.route_long_name);
        if (routeLongName != null) {
            id = R.id.serviceNameView;
            ServiceNameView serviceNameView = ViewBindings.findChildViewById(rootView, R.id.serviceNameView);
            if (serviceNameView != null) {
                // The same LinearLayout fills both the rootView and root parameters, and only
                // rootView is stored for getRoot.
                return new RouteInfoCellBinding(root, root, routeLongName, serviceNameView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static RouteInfoCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the cell itself, which bind
        // then casts. A null parent works only when attachToParent is false.
        View rootView = inflater.inflate(R.layout.route_info_cell, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
