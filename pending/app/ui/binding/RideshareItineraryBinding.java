package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RealTimeSymbol;

/**
 * Binding for rideshare_itinerary: one product row of a rideshare category (name, surge, promo, ETA
 * or request button or message).
 */
public final class RideshareItineraryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView button;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView message;

    @NonNull
    public final ImageView noService;

    @NonNull
    public final TextView productName;

    @NonNull
    public final TextView rideshareMinutes;

    @NonNull
    public final TextView ridesharePromo;

    @NonNull
    public final TextView rideshareTime;

    @NonNull
    public final RealTimeSymbol routeRealtimeSymbol;

    @NonNull
    public final LinearLayout surgeContainer;

    @NonNull
    public final ImageView surgeIcon;

    @NonNull
    public final TextView surgeText;

    @NonNull
    public final ImageView wheelchairAccessibility;

    private RideshareItineraryBinding(@NonNull ConstraintLayout rootView, @NonNull TextView button, @NonNull ImageView icon, @NonNull TextView message, @NonNull ImageView noService, @NonNull TextView productName, @NonNull TextView rideshareMinutes, @NonNull TextView ridesharePromo, @NonNull TextView rideshareTime, @NonNull RealTimeSymbol routeRealtimeSymbol, @NonNull LinearLayout surgeContainer, @NonNull ImageView surgeIcon, @NonNull TextView surgeText, @NonNull ImageView wheelchairAccessibility) {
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

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RideshareItineraryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rideshare_itinerary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every view is required; the first one missing is named in the exception.
     */
    @NonNull
    public static RideshareItineraryBinding bind(@NonNull View rootView) {
        TextView button = ViewBindings.findChildViewById(rootView, R.id.button);
        if (button == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.button)));
        }
        ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.icon)));
        }
        TextView message = ViewBindings.findChildViewById(rootView, R.id.message);
        if (message == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.message)));
        }
        ImageView noService = ViewBindings.findChildViewById(rootView, R.id.noService);
        if (noService == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.noService)));
        }
        TextView productName = ViewBindings.findChildViewById(rootView, R.id.productName);
        if (productName == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.productName)));
        }
        TextView rideshareMinutes = ViewBindings.findChildViewById(rootView, R.id.rideshareMinutes);
        if (rideshareMinutes == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.rideshareMinutes)));
        }
        TextView ridesharePromo = ViewBindings.findChildViewById(rootView, R.id.ridesharePromo);
        if (ridesharePromo == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.ridesharePromo)));
        }
        TextView rideshareTime = ViewBindings.findChildViewById(rootView, R.id.rideshareTime);
        if (rideshareTime == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.rideshareTime)));
        }
        RealTimeSymbol routeRealtimeSymbol = ViewBindings.findChildViewById(rootView, R.id.routeRealtimeSymbol);
        if (routeRealtimeSymbol == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.routeRealtimeSymbol)));
        }
        LinearLayout surgeContainer = ViewBindings.findChildViewById(rootView, R.id.surgeContainer);
        if (surgeContainer == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.surgeContainer)));
        }
        ImageView surgeIcon = ViewBindings.findChildViewById(rootView, R.id.surgeIcon);
        if (surgeIcon == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.surgeIcon)));
        }
        TextView surgeText = ViewBindings.findChildViewById(rootView, R.id.surgeText);
        if (surgeText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.surgeText)));
        }
        ImageView wheelchairAccessibility = ViewBindings.findChildViewById(rootView, R.id.wheelchairAccessibility);
        if (wheelchairAccessibility == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.wheelchairAccessibility)));
        }
        return new RideshareItineraryBinding((ConstraintLayout) rootView, button, icon, message, noService, productName, rideshareMinutes, ridesharePromo, rideshareTime, routeRealtimeSymbol, surgeContainer, surgeIcon, surgeText, wheelchairAccessibility);
    }
}
