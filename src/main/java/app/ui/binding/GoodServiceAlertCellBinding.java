/*
 * Binds the good_service_alert_cell layout, a ConstraintLayout root holding a TransitImageView and
 * a TextView. inflate builds the layout and optionally attaches it, then bind resolves imageView
 * before titleView. bind throws a NullPointerException naming whichever of the two it fails to
 * find first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.TransitImageView;

import androidx.viewbinding.ViewBindings;

public final class GoodServiceAlertCellBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as TransitImageView, so the view with id imageView in this layout must be that class
     * or a subclass. A plain ImageView there throws ClassCastException in bind.
     */
    @NonNull
    public final TransitImageView imageView;

    @NonNull
    public final TextView titleView;

    private GoodServiceAlertCellBinding(@NonNull ConstraintLayout rootView,
            @NonNull TransitImageView imageView, @NonNull TextView titleView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.titleView = titleView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with parent for layout params but without attaching; addView joins the root to
     * parent only when attachToParent is true.
     */
    @NonNull
    public static GoodServiceAlertCellBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.good_service_alert_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GoodServiceAlertCellBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the id to report.
        int id;
        // id always holds the id of the lookup in progress, so a break reports exactly that view.
        missingId: {
            id = R.id.imageView;
            TransitImageView imageView = (TransitImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.titleView;
            TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            return new GoodServiceAlertCellBinding((ConstraintLayout) rootView, imageView,
                    titleView);
        }
        // For example, a layout lacking the title produces a name ending in id/titleView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
