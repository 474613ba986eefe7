package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RealTimeSymbol;

/**
 * Binding for minute_container: the ETA column (time, minutes label, real-time symbol, or the
 * no-service icon).
 */
public final class MinuteContainerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView noService;

    @NonNull
    public final TextView routeMinutes;

    @NonNull
    public final RealTimeSymbol routeRealtimeSymbol;

    @NonNull
    public final TextView routeTime;

    private MinuteContainerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView noService, @NonNull TextView routeMinutes, @NonNull RealTimeSymbol routeRealtimeSymbol, @NonNull TextView routeTime) {
        this.rootView = rootView;
        this.noService = noService;
        this.routeMinutes = routeMinutes;
        this.routeRealtimeSymbol = routeRealtimeSymbol;
        this.routeTime = routeTime;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MinuteContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.minute_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every view is required; the first one missing is named in the exception.
     */
    @NonNull
    public static MinuteContainerBinding bind(@NonNull View rootView) {
        ImageView noService = ViewBindings.findChildViewById(rootView, R.id.noService);
        if (noService == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.noService)));
        }
        TextView routeMinutes = ViewBindings.findChildViewById(rootView, R.id.routeMinutes);
        if (routeMinutes == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.routeMinutes)));
        }
        RealTimeSymbol routeRealtimeSymbol = ViewBindings.findChildViewById(rootView, R.id.routeRealtimeSymbol);
        if (routeRealtimeSymbol == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.routeRealtimeSymbol)));
        }
        TextView routeTime = ViewBindings.findChildViewById(rootView, R.id.routeTime);
        if (routeTime == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.routeTime)));
        }
        return new MinuteContainerBinding((ConstraintLayout) rootView, noService, routeMinutes, routeRealtimeSymbol, routeTime);
    }
}
