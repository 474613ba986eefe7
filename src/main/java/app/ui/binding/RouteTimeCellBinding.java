/*
 * Binds the views of a route time cell whose root must be a ConstraintLayout and exposes the root
 * and four child views. bind does six lookups in a fixed order and throws a NullPointerException
 * naming the first ID that is missing. There is no inflate method here, so callers inflate the
 * layout themselves and pass its root. The root cast comes after the guideline is found, so a
 * missing guideline hides a wrong root type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RealTimeSymbol;

public final class RouteTimeCellBinding {
    /**
     * Same view as the rootView passed to bind. It is exposed directly because the class has no
     * getRoot method.
     */
    public final ConstraintLayout root;
    public final ImageView noService;
    public final TextView routeMinutes;
    public final RealTimeSymbol routeRealtimeSymbol;
    public final TextView routeTime;

    /**
     * rootView and root are the same view. The constructor stores root and drops rootView,
     * guideline and wheelchairIcon.
     */
    private RouteTimeCellBinding(ConstraintLayout rootView, Guideline guideline,
            ConstraintLayout root, ImageView noService, TextView routeMinutes,
            RealTimeSymbol routeRealtimeSymbol, TextView routeTime,
            ImageView wheelchairIcon) {
        this.root = root;
        this.noService = noService;
        this.routeMinutes = routeMinutes;
        this.routeRealtimeSymbol = routeRealtimeSymbol;
        this.routeTime = routeTime;
    }

    /**
     * guideline and scheduleItineraryWheelchairIcon must both be present, though neither is kept.
     * Checks stop at the first missing view, and id names it.
     */
    public static RouteTimeCellBinding bind(View rootView) {
        int id = R.id.guideline;
        Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);
        if (guideline != null) {
            ConstraintLayout root = (ConstraintLayout) rootView;
            id = R.id.noService;
            ImageView noService = ViewBindings.findChildViewById(rootView, R.id.noService);
            if (noService != null) {
                id = R.id.routeMinutes;
                TextView routeMinutes = ViewBindings.findChildViewById(rootView, R.id.routeMinutes);
                if (routeMinutes != null) {
                    id = R.id.routeRealtimeSymbol;
                    RealTimeSymbol routeRealtimeSymbol = ViewBindings.findChildViewById(rootView, R.id.routeRealtimeSymbol);
                    if (routeRealtimeSymbol != null) {
                        id = R.id.routeTime;
                        TextView routeTime = ViewBindings.findChildViewById(rootView, R.id.routeTime);
                        if (routeTime != null) {
                            id = R.id.scheduleItineraryWheelchairIcon;
                            ImageView wheelchairIcon = ViewBindings.findChildViewById(rootView, R.id.scheduleItineraryWheelchairIcon);
                            if (wheelchairIcon != null) {
                                return new RouteTimeCellBinding(root, guideline, root, noService, routeMinutes,
                                        routeRealtimeSymbol, routeTime, wheelchairIcon);
                            }
                        }
                    }
                }
            }
        }
        // For example, if routeMinutes is null, id is R.id.routeMinutes here, and the earlier
        // checks for guideline and noService have already passed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
