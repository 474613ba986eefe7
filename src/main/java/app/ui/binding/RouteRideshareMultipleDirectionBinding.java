/*
 * Binds a layout that holds exactly three rideshare itinerary rows, each wrapped in its own
 * RideshareItineraryBinding. bind finds the three children in order, binding each one as soon as
 * it is found. It then wraps the root LinearLayout. inflate builds the
 * route_rideshare_mutiple_direction layout and passes its root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvalio.CAL.R;
import androidx.viewbinding.ViewBindings;

public final class RouteRideshareMultipleDirectionBinding {
    private final LinearLayout root;
    public final RideshareItineraryBinding rideshareItinerary1;
    public final RideshareItineraryBinding rideshareItinerary2;
    public final RideshareItineraryBinding rideshareItinerary3;

    private RouteRideshareMultipleDirectionBinding(LinearLayout root, RideshareItineraryBinding rideshareItinerary1, RideshareItineraryBinding rideshareItinerary2, RideshareItineraryBinding rideshareItinerary3) {
        this.root = root;
        this.rideshareItinerary1 = rideshareItinerary1;
        this.rideshareItinerary2 = rideshareItinerary2;
        this.rideshareItinerary3 = rideshareItinerary3;
    }

    /**
     * Unlike the other binders, id is changed only on the failure paths. If the first row is
     * missing, id keeps its starting value. If the second is missing, the else branch sets it to
     * rideshareItinerary2. If the third is missing, it is set to rideshareItinerary3 just before
     * the throw.
     */
    public static RouteRideshareMultipleDirectionBinding bind(View view) {
        int id = R.id.rideshareItinerary1;
        View itineraryView1 = ViewBindings.findChildViewById(view, R.id.rideshareItinerary1);
        if (itineraryView1 != null) {
            // Each row is bound before the next lookup, so the first row's own binding runs even
            // when a later row turns out to be missing.
            RideshareItineraryBinding itinerary1 = RideshareItineraryBinding.bind(itineraryView1);
            View itineraryView2 = ViewBindings.findChildViewById(view, R.id.rideshareItinerary2);
            if (itineraryView2 != null) {
                RideshareItineraryBinding itinerary2 = RideshareItineraryBinding.bind(itineraryView2);
                View itineraryView3 = ViewBindings.findChildViewById(view, R.id.rideshareItinerary3);
                if (itineraryView3 != null) {
                    // The third row is bound inside the constructor call. The root must be a
                    // LinearLayout, or the cast throws ClassCastException.
                    return new RouteRideshareMultipleDirectionBinding((LinearLayout) view, itinerary1, itinerary2, RideshareItineraryBinding.bind(itineraryView3));
                }
                id = R.id.rideshareItinerary3;
            } else {
                id = R.id.rideshareItinerary2;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static RouteRideshareMultipleDirectionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.route_rideshare_mutiple_direction, viewGroup, false);
        // viewGroup must be non-null when attachToParent is true. The view is added before bind,
        // so it stays attached if bind throws.
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.root;
    }
}
