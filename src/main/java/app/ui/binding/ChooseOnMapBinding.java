/*
 * Checks that a choose-on-map layout contains its six required child views and keeps the four that
 * callers use. bind looks the IDs up one at a time in a fixed order and stops at the first missing
 * one. It then wraps the view it was given as the root. There is no inflate method, so the caller
 * must pass a view that is already inflated.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calvalio.CAL.R;
import com.calvalio.droid.choose_on_map.ChooseOnMapBarView;
import androidx.viewbinding.ViewBindings;

public final class ChooseOnMapBinding {
    private final FrameLayout root;
    public final FloatingActionButton currentLocationButton;
    public final ChooseOnMapBarView floatingBar;
    public final ImageView locationPin;

    /**
     * Keeps only the root, currentLocationButton, floatingBar and locationPin. compass, mapView
     * and topContent are passed in after bind has checked that they exist, but they are not
     * stored.
     */
    private ChooseOnMapBinding(FrameLayout root, FloatingActionButton compass, FloatingActionButton currentLocationButton, ChooseOnMapBarView floatingBar, ImageView locationPin, FrameLayout mapView, LinearLayout topContent) {
        this.root = root;
        this.currentLocationButton = currentLocationButton;
        this.floatingBar = floatingBar;
        this.locationPin = locationPin;
    }

    /**
     * id always holds the ID being looked up, so the exception names the first view that is
     * missing. For example, if compass is found but currentLocationButton is not, id has already
     * moved to R.id.currentLocationButton and the message names that resource.
     */
    public static ChooseOnMapBinding bind(View view) {
        int id = R.id.compass;
        FloatingActionButton compass = (FloatingActionButton) ViewBindings.findChildViewById(view, R.id.compass);
        if (compass != null) {
            id = R.id.currentLocationButton;
            FloatingActionButton currentLocationButton = (FloatingActionButton) ViewBindings.findChildViewById(view, R.id.currentLocationButton);
            if (currentLocationButton != null) {
                id = R.id.floatingBar;
                ChooseOnMapBarView floatingBar = (ChooseOnMapBarView) ViewBindings.findChildViewById(view, R.id.floatingBar);
                if (floatingBar != null) {
                    id = R.id.locationPin;
                    ImageView locationPin = (ImageView) ViewBindings.findChildViewById(view, R.id.locationPin);
                    if (locationPin != null) {
                        id = R.id.mapView;
                        FrameLayout mapView = (FrameLayout) ViewBindings.findChildViewById(view, R.id.mapView);
                        if (mapView != null) {
                            id = R.id.top_content;
                            LinearLayout topContent = (LinearLayout) ViewBindings.findChildViewById(view, R.id.top_content);
                            if (topContent != null) {
                                // Casting the given view to FrameLayout throws ClassCastException
                                // if it is some other type, and this happens only after all six
                                // lookups have succeeded.
                                return new ChooseOnMapBinding((FrameLayout) view, compass, currentLocationButton, floatingBar, locationPin, mapView, topContent);
                            }
                        }
                    }
                }
            }
        }
        // Reached whenever any lookup returns null. The resource name of the ID that failed is
        // appended to the fixed message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public FrameLayout getRoot() {
        return this.root;
    }
}
