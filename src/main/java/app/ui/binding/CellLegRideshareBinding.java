/*
 * Binds the cell_leg_rideshare layout: a FrameLayout root holding a ConstraintLayout, an
 * external-link image, a request button with its text, a ServicePickerView and a
 * StopsAndTimeLegView. inflate creates the tree and hands it to bind. bind looks up seven child
 * views in order and passes them to the private constructor, which stores six of them as public
 * fields. A layout that lacks any of the seven makes bind throw instead of returning a partial
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.service_picker.ServicePickerView;
import com.calvalio.droid.shared.ui.StopsAndTimeLegView;

public final class CellLegRideshareBinding {
    private final FrameLayout rootView;

    public final ConstraintLayout constraintLayout;

    public final ImageView externalLink;

    public final FrameLayout requestRideButton;

    public final TextView requestRideText;

    public final ServicePickerView servicePickerView;

    public final StopsAndTimeLegView stopsAndTimeLegView;

    /**
     * Receives backgroundLeg along with the exposed views, but no field here holds it. Callers
     * reach it only through getRoot.
     */
    private CellLegRideshareBinding(FrameLayout rootView, View backgroundLeg,
            ConstraintLayout constraintLayout, ImageView externalLink,
            FrameLayout requestRideButton, TextView requestRideText,
            ServicePickerView servicePickerView, StopsAndTimeLegView stopsAndTimeLegView) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.externalLink = externalLink;
        this.requestRideButton = requestRideButton;
        this.requestRideText = requestRideText;
        this.servicePickerView = servicePickerView;
        this.stopsAndTimeLegView = stopsAndTimeLegView;
    }

    /**
     * Checks the seven ids in a fixed order, from backgroundLeg to stopsAndTimeLegView. Only the
     * first missing one is reported. For example, if externalLink and requestRideText are both
     * absent, the message names externalLink.
     */
    public static CellLegRideshareBinding bind(View rootView) {
        // id holds the view being looked up, for the error message when it is missing.
        int id;
        missingId: {
            // backgroundLeg is required even though it has no field. A layout without it fails
            // here before the other views are checked.
            id = R.id.backgroundLeg;
            View backgroundLeg = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (backgroundLeg == null) {
                break missingId;
            }

            id = R.id.constraintLayout;
            ConstraintLayout constraintLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.externalLink;
            ImageView externalLink = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (externalLink == null) {
                break missingId;
            }

            id = R.id.requestRideButton;
            // requestRideButton is typed as a FrameLayout, so the view with this id must be a
            // FrameLayout or a subclass, or this cast throws ClassCastException.
            FrameLayout requestRideButton = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (requestRideButton == null) {
                break missingId;
            }

            id = R.id.requestRideText;
            TextView requestRideText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (requestRideText == null) {
                break missingId;
            }

            id = R.id.servicePickerView;
            ServicePickerView servicePickerView = (ServicePickerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (servicePickerView == null) {
                break missingId;
            }

            id = R.id.stopsAndTimeLegView;
            StopsAndTimeLegView stopsAndTimeLegView = (StopsAndTimeLegView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (stopsAndTimeLegView == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only after all seven lookups succeed. A root of
            // another type passes the lookups and then throws ClassCastException here.
            return new CellLegRideshareBinding((FrameLayout) rootView, backgroundLeg,
                    constraintLayout, externalLink, requestRideButton, requestRideText,
                    servicePickerView, stopsAndTimeLegView);
        }
        // The exception names the id held in id at the break, which is the view that was not
        // found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static CellLegRideshareBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates against parent without attaching it, so layout params come from parent. If
        // attachToParent is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.cell_leg_rideshare, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Gives back the FrameLayout that bind used as the search root.
     */
    public FrameLayout getRoot() {
        return rootView;
    }
}
