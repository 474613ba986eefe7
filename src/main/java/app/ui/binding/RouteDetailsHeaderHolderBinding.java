/*
 * Binds the route_details_header_holder layout under a ConstraintLayout root. It exposes twelve
 * views as fields: action and direction containers, clock, path and gradient images, a
 * TransitImageView, a PagerImageView, an overlay, a schedule row with text, a ServiceNameView and
 * a WrappingViewPager. inflate creates the tree and calls bind. bind requires fourteen ids,
 * including shadow_line_view and whiteGreyBackground, before the private constructor builds the
 * binding. A missing id or a wrong view type stops binding with an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.PagerImageView;
import com.calvalio.droid.shared.ui.ServiceNameView;
import com.calvalio.droid.shared.ui.TransitImageView;
import com.calvalio.droid.shared.ui.WrappingViewPager;

public final class RouteDetailsHeaderHolderBinding {
    private final ConstraintLayout rootView;

    public final LinearLayout actionsContainer;

    public final ImageView clockImage;

    public final LinearLayout directionContainer;

    public final ImageView gradientBackground;

    public final TransitImageView networkName;

    public final PagerImageView pagerImageView;

    public final ImageView pathImage;

    public final View routeDetailsOverlay;

    public final LinearLayout scheduleRow;

    public final TextView scheduleText;

    public final ServiceNameView serviceNameView;

    public final WrappingViewPager viewPager;

    /**
     * Receives shadowLineView and whiteGreyBackground along with the twelve exposed views, but
     * only the twelve are kept in fields.
     */
    private RouteDetailsHeaderHolderBinding(ConstraintLayout rootView,
            LinearLayout actionsContainer, ImageView clockImage, LinearLayout directionContainer,
            ImageView gradientBackground, TransitImageView networkName,
            PagerImageView pagerImageView, ImageView pathImage, View routeDetailsOverlay,
            LinearLayout scheduleRow, TextView scheduleText, ServiceNameView serviceNameView,
            View shadowLineView, WrappingViewPager viewPager, View whiteGreyBackground) {
        this.rootView = rootView;
        this.actionsContainer = actionsContainer;
        this.clockImage = clockImage;
        this.directionContainer = directionContainer;
        this.gradientBackground = gradientBackground;
        this.networkName = networkName;
        this.pagerImageView = pagerImageView;
        this.pathImage = pathImage;
        this.routeDetailsOverlay = routeDetailsOverlay;
        this.scheduleRow = scheduleRow;
        this.scheduleText = scheduleText;
        this.serviceNameView = serviceNameView;
        this.viewPager = viewPager;
    }

    /**
     * Checks the fourteen ids in a fixed order, from actionsContainer to whiteGreyBackground. Only
     * the first missing one is reported. For example, if pathImage and viewPager are both absent,
     * the message names pathImage, because pathImage is checked earlier.
     */
    public static RouteDetailsHeaderHolderBinding bind(View rootView) {
        // id holds the view being looked up, for the error message when it is missing.
        int id;
        missingId: {
            id = R.id.actionsContainer;
            LinearLayout actionsContainer = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (actionsContainer == null) {
                break missingId;
            }

            id = R.id.clockImage;
            ImageView clockImage = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (clockImage == null) {
                break missingId;
            }

            id = R.id.directionContainer;
            LinearLayout directionContainer = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (directionContainer == null) {
                break missingId;
            }

            id = R.id.gradientBackground;
            ImageView gradientBackground = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (gradientBackground == null) {
                break missingId;
            }

            // The view with the networkName id must be a TransitImageView, or this cast throws
            // ClassCastException.
            id = R.id.networkName;
            TransitImageView networkName = (TransitImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (networkName == null) {
                break missingId;
            }

            id = R.id.pagerImageView;
            PagerImageView pagerImageView = (PagerImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (pagerImageView == null) {
                break missingId;
            }

            id = R.id.pathImage;
            ImageView pathImage = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (pathImage == null) {
                break missingId;
            }

            id = R.id.routeDetailsOverlay;
            // routeDetailsOverlay is typed as a plain View, so any view class with this id passes.
            View routeDetailsOverlay = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (routeDetailsOverlay == null) {
                break missingId;
            }

            id = R.id.scheduleRow;
            LinearLayout scheduleRow = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (scheduleRow == null) {
                break missingId;
            }

            id = R.id.scheduleText;
            TextView scheduleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (scheduleText == null) {
                break missingId;
            }

            id = R.id.serviceNameView;
            ServiceNameView serviceNameView = (ServiceNameView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (serviceNameView == null) {
                break missingId;
            }

            // The resource id is shadow_line_view in snake case, unlike the camel-case ids around
            // it. The layout must use that exact name.
            id = R.id.shadow_line_view;
            View shadowLineView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (shadowLineView == null) {
                break missingId;
            }

            id = R.id.viewPager;
            WrappingViewPager viewPager = (WrappingViewPager) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // whiteGreyBackground must exist for bind to succeed, even though no field exposes it.
            id = R.id.whiteGreyBackground;
            View whiteGreyBackground = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (whiteGreyBackground == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all lookups succeed. A missing child
            // is therefore reported before a wrong root type.
            return new RouteDetailsHeaderHolderBinding((ConstraintLayout) rootView, actionsContainer,
                    clockImage, directionContainer, gradientBackground, networkName, pagerImageView,
                    pathImage, routeDetailsOverlay, scheduleRow, scheduleText, serviceNameView,
                    shadowLineView, viewPager, whiteGreyBackground);
        }
        // Builds the message from the resource name of the id that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static RouteDetailsHeaderHolderBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates against parent without attaching, so the view gets parent's layout params. It
        // is added only when attachToParent is true, and parent must then be non-null.
        View root = inflater.inflate(R.layout.route_details_header_holder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the ConstraintLayout that bind cast and searched.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
