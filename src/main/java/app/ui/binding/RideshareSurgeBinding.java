/*
 * Binds an already-inflated rideshare surge view whose root is a ConstraintLayout. It exposes
 * thirteen child views as fields: text for the product, minutes, time, promo, message and surge,
 * icons for surge, service state and wheelchair access, a RealTimeSymbol, a button and a surge
 * container. There is no inflate here, so callers inflate the layout themselves and pass the root
 * to bind. bind also requires a Barrier, fourteen ids in all, before it builds the binding through
 * the private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RealTimeSymbol;

public final class RideshareSurgeBinding {
    private final ConstraintLayout rootView;

    public final TextView button;

    public final ImageView icon;

    public final TextView message;

    public final ImageView noService;

    public final TextView productName;

    public final TextView rideshareMinutes;

    public final TextView ridesharePromo;

    public final TextView rideshareTime;

    public final RealTimeSymbol routeRealtimeSymbol;

    public final LinearLayout surgeContainer;

    public final ImageView surgeIcon;

    public final TextView surgeText;

    public final ImageView wheelchairAccessibility;

    /**
     * Takes the Barrier along with the thirteen exposed views, but only the thirteen are stored in
     * fields.
     */
    private RideshareSurgeBinding(ConstraintLayout rootView, Barrier barrier, TextView button,
            ImageView icon, TextView message, ImageView noService, TextView productName,
            TextView rideshareMinutes, TextView ridesharePromo, TextView rideshareTime,
            RealTimeSymbol routeRealtimeSymbol, LinearLayout surgeContainer, ImageView surgeIcon,
            TextView surgeText, ImageView wheelchairAccessibility) {
        this.rootView = rootView;
        this.button = button;
        this.icon = icon;
        this.message = message;
        this.noService = noService;
        this.productName = productName;
        this.rideshareMinutes = rideshareMinutes;
        this.ridesharePromo = ridesharePromo;
        this.rideshareTime = rideshareTime;
        this.routeRealtimeSymbol = routeRealtimeSymbol;
        this.surgeContainer = surgeContainer;
        this.surgeIcon = surgeIcon;
        this.surgeText = surgeText;
        this.wheelchairAccessibility = wheelchairAccessibility;
    }

    /**
     * Runs fourteen lookups in a fixed order, from barrier to wheelchairAccessibility, and breaks
     * out at the first null. The exception therefore names a single id. For example, a view
     * missing only surgeText reports surgeText after the first eleven lookups have succeeded.
     */
    public static RideshareSurgeBinding bind(View rootView) {
        // id holds the view being looked up, for the error message when it is missing.
        int id;
        missingId: {
            // The Barrier must be present and of type Barrier, even though callers never get it
            // back.
            id = R.id.barrier;
            Barrier barrier = (Barrier) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = R.id.button;
            TextView button = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            // The icon id comes from butterknife.runtime.R, so the layout's icon must use that
            // library's id.
            id = butterknife.runtime.R.id.icon;
            ImageView icon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.message;
            TextView message = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.noService;
            ImageView noService = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (noService == null) {
                break missingId;
            }

            id = R.id.productName;
            TextView productName = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (productName == null) {
                break missingId;
            }

            id = R.id.rideshareMinutes;
            TextView rideshareMinutes = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (rideshareMinutes == null) {
                break missingId;
            }

            id = R.id.ridesharePromo;
            TextView ridesharePromo = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (ridesharePromo == null) {
                break missingId;
            }

            id = R.id.rideshareTime;
            TextView rideshareTime = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (rideshareTime == null) {
                break missingId;
            }

            id = R.id.routeRealtimeSymbol;
            // routeRealtimeSymbol must be a RealTimeSymbol, or this cast throws ClassCastException
            // before any later view is checked.
            RealTimeSymbol routeRealtimeSymbol = (RealTimeSymbol) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (routeRealtimeSymbol == null) {
                break missingId;
            }

            id = R.id.surgeContainer;
            LinearLayout surgeContainer = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (surgeContainer == null) {
                break missingId;
            }

            id = R.id.surgeIcon;
            ImageView surgeIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (surgeIcon == null) {
                break missingId;
            }

            id = R.id.surgeText;
            TextView surgeText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (surgeText == null) {
                break missingId;
            }

            id = R.id.wheelchairAccessibility;
            ImageView wheelchairAccessibility = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (wheelchairAccessibility == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all fourteen lookups have passed. A
            // wrong root type therefore surfaces as ClassCastException, not as a missing-view
            // message.
            return new RideshareSurgeBinding((ConstraintLayout) rootView, barrier, button, icon,
                    message, noService, productName, rideshareMinutes, ridesharePromo, rideshareTime,
                    routeRealtimeSymbol, surgeContainer, surgeIcon, surgeText, wheelchairAccessibility);
        }
        // Turns the failing id into its resource name for the NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the ConstraintLayout that bind cast and searched.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
