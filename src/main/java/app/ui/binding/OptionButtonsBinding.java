/*
 * Gives typed access to the option_buttons layout's four views, each found once. inflate builds
 * the layout and passes its root to bind. bind looks up each child by id in field order, throws at
 * the first one absent, and returns a binding holding them all. A caller with an existing view can
 * call bind directly. getRoot exposes the LinearLayout root for adding to a parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.calvalio.CAL.R;

/**
 * Binding for option_buttons: the trip-plan results' row of time settings, clear, settings and
 * refresh buttons.
 */
public final class OptionButtonsBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the given view to LinearLayout, so a layout with a different
     * root type throws ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView clearTimeSettingsButton;

    @NonNull
    public final ImageView refreshButton;

    @NonNull
    public final ImageView settingsButton;

    /**
     * Unlike the three ImageView buttons, this one is a TextView, so the view with this id must be
     * a TextView or a subclass.
     */
    @NonNull
    public final TextView timeSettingsButton;

    /**
     * Private: only bind constructs a binding, after every lookup has succeeded.
     */
    private OptionButtonsBinding(@NonNull LinearLayout rootView, @NonNull ImageView clearTimeSettingsButton, @NonNull ImageView refreshButton, @NonNull ImageView settingsButton, @NonNull TextView timeSettingsButton) {
        this.rootView = rootView;
        this.clearTimeSettingsButton = clearTimeSettingsButton;
        this.refreshButton = refreshButton;
        this.settingsButton = settingsButton;
        this.timeSettingsButton = timeSettingsButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OptionButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here keeps the returned view as the layout's root, not the parent; the
        // parent is joined below only when asked.
        View root = inflater.inflate(R.layout.option_buttons, parent, false);
        if (attachToParent) {
            // With attachToParent true, a null parent fails here with NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every view is required; the first one missing is named in the exception.
     */
    @NonNull
    public static OptionButtonsBinding bind(@NonNull View rootView) {
        // findChildViewById looks only below rootView. A view of another class under this id
        // throws ClassCastException at this assignment.
        ImageView clearTimeSettingsButton = ViewBindings.findChildViewById(rootView, R.id.clearTimeSettingsButton);
        if (clearTimeSettingsButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.clearTimeSettingsButton)));
        }
        ImageView refreshButton = ViewBindings.findChildViewById(rootView, R.id.refreshButton);
        if (refreshButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.refreshButton)));
        }
        ImageView settingsButton = ViewBindings.findChildViewById(rootView, R.id.settingsButton);
        if (settingsButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.settingsButton)));
        }
        TextView timeSettingsButton = ViewBindings.findChildViewById(rootView, R.id.timeSettingsButton);
        if (timeSettingsButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.timeSettingsButton)));
        }
        // All four views are present here, so the binding never holds null.
        return new OptionButtonsBinding((LinearLayout) rootView, clearTimeSettingsButton, refreshButton, settingsButton, timeSettingsButton);
    }
}
