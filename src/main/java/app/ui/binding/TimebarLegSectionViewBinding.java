/*
 * Binds the four views of the timebar_leg_section_view layout: an alert TransitImageView, a
 * section separator image, a ServiceNameView and a second TransitImageView. inflate adds the
 * layout's views directly into a caller-supplied parent and then binds against that parent. There
 * is no root accessor, so callers keep their own reference to the parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.ServiceNameView;
import com.calvalio.droid.shared.ui.TransitImageView;

import java.util.Objects;

public final class TimebarLegSectionViewBinding {
    public final TransitImageView alertImageView;

    public final ImageView sectionSeparatorImageView;

    public final ServiceNameView serviceNameView;

    public final TransitImageView transitImageView;

    /**
     * Receives the root view but stores only the four child views.
     */
    private TimebarLegSectionViewBinding(View rootView, TransitImageView alertImageView,
            ImageView sectionSeparatorImageView, ServiceNameView serviceNameView,
            TransitImageView transitImageView) {
        this.alertImageView = alertImageView;
        this.sectionSeparatorImageView = sectionSeparatorImageView;
        this.serviceNameView = serviceNameView;
        this.transitImageView = transitImageView;
    }

    /**
     * Looks up alertImageView, sectionSeparatorImageView, serviceNameView and transitImageView in
     * that order, and reports only the first one missing. rootView is never cast, so any view type
     * is accepted as the root, as long as it contains the four children.
     */
    public static TimebarLegSectionViewBinding bind(View rootView) {
        // id holds the view being looked up, for the error message when it is missing.
        int id;
        missingId: {
            id = R.id.alertImageView;
            TransitImageView alertImageView = (TransitImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (alertImageView == null) {
                break missingId;
            }

            id = R.id.sectionSeparatorImageView;
            ImageView sectionSeparatorImageView = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (sectionSeparatorImageView == null) {
                break missingId;
            }

            id = R.id.serviceNameView;
            ServiceNameView serviceNameView = (ServiceNameView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (serviceNameView == null) {
                break missingId;
            }

            id = R.id.transitImageView;
            TransitImageView transitImageView = (TransitImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (transitImageView == null) {
                break missingId;
            }

            // Passes rootView through without a cast, unlike bindings that expose a typed root.
            return new TimebarLegSectionViewBinding(rootView, alertImageView, sectionSeparatorImageView,
                    serviceNameView, transitImageView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Takes no attach flag: the layout is always inflated into parent.
     */
    public static TimebarLegSectionViewBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent) {
        // A null parent fails here with a NullPointerException whose message is "parent", before
        // any inflation happens.
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate attaches the inflated views to parent because parent is
        // non-null. Those views therefore become children of parent.
        inflater.inflate(R.layout.timebar_leg_section_view, parent);
        // Binds against parent rather than the inflate result, because the four views now sit
        // under parent. A parent that already held views with the same ids could have those found
        // instead.
        return bind(parent);
    }
}
