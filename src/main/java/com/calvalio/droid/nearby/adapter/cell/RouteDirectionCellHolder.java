/*
 * Base holder for one route direction row: it keeps the route passed at construction, and each
 * subclass implements bind to show a direction with its line and optional accessibility info.
 */
package com.calvalio.droid.nearby.adapter.cell;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.RouteDirection;

public abstract class RouteDirectionCellHolder extends RecyclerView.ViewHolder {
    public RouteDirection direction;
    protected boolean showsAccessibilityInfo;
    protected NearbyRoute route;

    public RouteDirectionCellHolder(View rootView, NearbyRoute route) {
        super(rootView);
        this.route = route;
    }

    public abstract void bind(RouteDirection direction, NearbyRoute line, boolean showAccessibilityInfo);
}
