/*
 * Binds the views of a single rideshare route direction, including a nested MinuteContainerBinding
 * for the minutes block. inflate builds the route_rideshare_direction layout and passes its root
 * to bind. bind checks eleven child IDs in order and throws on the first one missing. For the
 * minutes block it hands the found child to MinuteContainerBinding.bind before going on. The
 * constructor keeps the root, eight of the views and the nested binding.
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
import androidx.viewbinding.ViewBindings;

public final class RouteRideshareDirectionBinding {
    private final ConstraintLayout root;
    public final TextView button;
    public final ImageView icon;
    public final TextView message;
    /**
     * Holds the nested binding built from the minuteContainerLayout child rather than the raw
     * view.
     */
    public final MinuteContainerBinding minuteContainerLayout;
    public final TextView productName;
    public final TextView ridesharePromo;
    public final LinearLayout surgeContainer;
    public final ImageView surgeIcon;
    public final TextView surgeText;

    /**
     * wheelchairAccessibility and rootLayout are accepted but not stored. rootLayout is the same
     * object as root.
     */
    private RouteRideshareDirectionBinding(ConstraintLayout root, TextView button, ImageView icon, TextView message, MinuteContainerBinding minuteContainerLayout, TextView productName, ConstraintLayout rootLayout, TextView ridesharePromo, LinearLayout surgeContainer, ImageView surgeIcon, TextView surgeText, ImageView wheelchairAccessibility) {
        this.root = root;
        this.button = button;
        this.icon = icon;
        this.message = message;
        this.minuteContainerLayout = minuteContainerLayout;
        this.productName = productName;
        this.ridesharePromo = ridesharePromo;
        this.surgeContainer = surgeContainer;
        this.surgeIcon = surgeIcon;
        this.surgeText = surgeText;
    }

    public static RouteRideshareDirectionBinding bind(View view) {
        int id = R.id.button;
        TextView button = (TextView) ViewBindings.findChildViewById(view, R.id.button);
        if (button != null) {
            // The icon ID is taken from the butterknife runtime R class, not the app's own R, so
            // the layout must use that ID.
            id = butterknife.runtime.R.id.icon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(view, butterknife.runtime.R.id.icon);
            if (icon != null) {
                id = R.id.message;
                TextView message = (TextView) ViewBindings.findChildViewById(view, R.id.message);
                if (message != null) {
                    id = R.id.minuteContainerLayout;
                    // This lookup is not cast, because the found view is handed on to its own
                    // binding rather than stored directly.
                    View minuteContainerView = ViewBindings.findChildViewById(view, R.id.minuteContainerLayout);
                    if (minuteContainerView != null) {
                        // The nested bind runs here, before productName is looked up. Any check it
                        // makes on the minutes block therefore happens before the remaining IDs of
                        // this layout are tried.
                        MinuteContainerBinding minuteContainer = MinuteContainerBinding.bind(minuteContainerView);
                        id = R.id.productName;
                        TextView productName = (TextView) ViewBindings.findChildViewById(view, R.id.productName);
                        if (productName != null) {
                            // The root cast sits after the first five lookups. A wrong root type
                            // surfaces as ClassCastException only if those five views were all
                            // found.
                            ConstraintLayout rootLayout = (ConstraintLayout) view;
                            id = R.id.ridesharePromo;
                            TextView ridesharePromo = (TextView) ViewBindings.findChildViewById(view, R.id.ridesharePromo);
                            if (ridesharePromo != null) {
                                id = R.id.surgeContainer;
                                LinearLayout surgeContainer = (LinearLayout) ViewBindings.findChildViewById(view, R.id.surgeContainer);
                                if (surgeContainer != null) {
                                    id = R.id.surgeIcon;
                                    ImageView surgeIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.surgeIcon);
                                    if (surgeIcon != null) {
                                        id = R.id.surgeText;
                                        TextView surgeText = (TextView) ViewBindings.findChildViewById(view, R.id.surgeText);
                                        if (surgeText != null) {
                                            id = R.id.wheelchairAccessibility;
                                            // wheelchairAccessibility must exist for bind to
                                            // succeed, even though no field exposes it.
                                            ImageView wheelchairAccessibility = (ImageView) ViewBindings.findChildViewById(view, R.id.wheelchairAccessibility);
                                            if (wheelchairAccessibility != null) {
                                                return new RouteRideshareDirectionBinding(rootLayout, button, icon, message, minuteContainer, productName, rootLayout, ridesharePromo, surgeContainer, surgeIcon, surgeText, wheelchairAccessibility);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if surgeText is missing, id has been set to R.id.surgeText on the step before
        // the lookup, so the message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static RouteRideshareDirectionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates without attaching so the returned view is the layout root. When attachToParent
        // is true, viewGroup must be non-null for the addView call.
        View root = layoutInflater.inflate(R.layout.route_rideshare_direction, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the ConstraintLayout that was passed to bind.
     */
    public ConstraintLayout getRoot() {
        return this.root;
    }
}
