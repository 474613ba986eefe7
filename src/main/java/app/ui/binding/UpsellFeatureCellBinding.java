/*
 * Resolves the upsell_feature_cell layout under a ConstraintLayout root. inflate creates it, and
 * bind requires six descendants: a Barrier, two TextViews, an AvatarView, a FrameLayout and an
 * AppCompatImageView. A missing one ends bind with a NullPointerException naming the first one
 * absent. The constructor keeps only the root, so the binding exposes no child fields and getRoot
 * is its only accessor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.AvatarView;

import androidx.viewbinding.ViewBindings;

public final class UpsellFeatureCellBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Takes every looked-up view yet stores only rootView.
     */
    private UpsellFeatureCellBinding(@NonNull ConstraintLayout rootView,
            @NonNull Barrier barrierVertical, @NonNull TextView featureDescription,
            @NonNull AvatarView featureRiderAvatar, @NonNull TextView featureTitle,
            @NonNull FrameLayout featureWithBackgroundButton,
            @NonNull AppCompatImageView featureWithoutBackgroundButton) {
        this.rootView = rootView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UpsellFeatureCellBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        // Inflated against parent for correct layout params but not attached; the addView call
        // attaches it only on request, and bind runs either way.
        View root = inflater.inflate(R.layout.upsell_feature_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UpsellFeatureCellBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the id to report.
        int id;
        // id is set before each lookup, so a break carries the id of the first absent view to the
        // error path.
        missingId: {
            // A Barrier only positions other views, yet bind still requires it. Because it is
            // checked first, a layout without barrierVertical is reported before any other gap.
            id = R.id.barrierVertical;
            Barrier barrierVertical = (Barrier) ViewBindings.findChildViewById(rootView, id);
            if (barrierVertical == null) {
                break missingId;
            }

            id = R.id.featureDescription;
            TextView featureDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (featureDescription == null) {
                break missingId;
            }

            id = R.id.featureRiderAvatar;
            AvatarView featureRiderAvatar = (AvatarView) ViewBindings.findChildViewById(rootView, id);
            if (featureRiderAvatar == null) {
                break missingId;
            }

            id = R.id.featureTitle;
            TextView featureTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (featureTitle == null) {
                break missingId;
            }

            // Both button variants, with and without background, must exist in the layout; bind
            // treats neither as optional.
            id = R.id.featureWithBackgroundButton;
            FrameLayout featureWithBackgroundButton = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (featureWithBackgroundButton == null) {
                break missingId;
            }

            id = R.id.featureWithoutBackgroundButton;
            AppCompatImageView featureWithoutBackgroundButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (featureWithoutBackgroundButton == null) {
                break missingId;
            }

            return new UpsellFeatureCellBinding((ConstraintLayout) rootView, barrierVertical,
                    featureDescription, featureRiderAvatar, featureTitle,
                    featureWithBackgroundButton, featureWithoutBackgroundButton);
        }
        // The message holds the full package:id/entry name, for example one ending in
        // id/featureRiderAvatar when the avatar is the first absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
