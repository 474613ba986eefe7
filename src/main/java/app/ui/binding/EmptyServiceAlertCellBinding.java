/*
 * Wraps the empty_service_alert_cell layout. inflate creates it, and bind resolves three TextViews
 * under the ConstraintLayout root. The lookups run emoji, subtitle, title, and the first one that
 * is absent ends bind with a NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;

import androidx.viewbinding.ViewBindings;

public final class EmptyServiceAlertCellBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound from R.id.emojiTextView. The field names drop the TextView suffix that the layout ids
     * carry, so renaming an id in the layout means changing bind, not the field.
     */
    @NonNull
    public final TextView emojiText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    private EmptyServiceAlertCellBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView emojiText, @NonNull TextView subtitleText,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.emojiText = emojiText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The layout is inflated against parent with attach set to false so it gets parent-specific
     * layout params; addView attaches it only when attachToParent is true. bind then runs in both
     * cases.
     */
    @NonNull
    public static EmptyServiceAlertCellBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.empty_service_alert_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EmptyServiceAlertCellBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the id to report.
        int id;
        // id is set before each lookup, so a break leaves it on the missing view for the message
        // built after the block.
        missingId: {
            id = R.id.emojiTextView;
            TextView emojiText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emojiText == null) {
                break missingId;
            }

            id = R.id.subtitleTextView;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // Reached only when all three TextViews were found, so every field is non-null.
            return new EmptyServiceAlertCellBinding((ConstraintLayout) rootView, emojiText,
                    subtitleText, titleText);
        }
        // For example, a layout without the subtitle produces a message ending in
        // id/subtitleTextView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
