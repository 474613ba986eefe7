/*
 * Binds a timebar trip leg whose views are inflated directly into a caller-supplied parent rather
 * than under a root of their own. It keeps the legs container and the tags view. inflate attaches
 * the layout to parent and binds against parent, so the lookups search everything under that
 * parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.ReverseDrawFrameLayout;
import com.calvalio.droid.trip_planner.views.TimebarTagsView;

import java.util.Objects;

public final class TimebarTripLegBinding {
    public final ReverseDrawFrameLayout legsContainer;
    public final TimebarTagsView tagsView;

    /**
     * rootView is accepted but not stored. The class keeps no reference to its root and has no
     * getRoot.
     */
    private TimebarTripLegBinding(View rootView, ReverseDrawFrameLayout legsContainer,
            TimebarTagsView tagsView) {
        this.legsContainer = legsContainer;
        this.tagsView = tagsView;
    }

    public static TimebarTripLegBinding bind(View rootView) {
        // id always holds the ID being looked up, so the exception names the first view not found.
        int id = R.id.legsContainer;
        ReverseDrawFrameLayout legsContainer = ViewBindings.findChildViewById(rootView, R.id.legsContainer);
        if (legsContainer != null) {
            id = R.id.tagsView;
            TimebarTagsView tagsView = ViewBindings.findChildViewById(rootView, R.id.tagsView);
            if (tagsView != null) {
                return new TimebarTripLegBinding(rootView, legsContainer, tagsView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static TimebarTripLegBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // The two-argument inflate attaches the layout to parent, so parent is required, and
        // requireNonNull fails fast with the message "parent". If parent already holds views with
        // these IDs, bind may find those instead of the new ones.
        inflater.inflate(R.layout.timebar_trip_leg_view, Objects.requireNonNull(parent, "parent"));
        return bind(parent);
    }
}
