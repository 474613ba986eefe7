/*
 * Finds the views of a profile layout under a given root and keeps the root plus three child views
 * for callers. bind checks five child IDs in order and throws a NullPointerException naming the
 * first missing one. detailArrow and profileTitle must exist but are dropped. The root is cast to
 * ConstraintLayout only after all lookups succeed, and getRoot returns it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RaysView;

public final class ProfileBinding {
    private final ConstraintLayout rootView;
    public final TextView button;
    public final AppCompatImageView crownImage;
    public final RaysView raysView;

    /**
     * rootView and root are the same cast view, and only rootView is stored. detailArrow and
     * profileTitle are accepted but not kept.
     */
    private ProfileBinding(ConstraintLayout rootView, TextView button,
            AppCompatImageView crownImage, AppCompatImageView detailArrow, ImageView profileTitle,
            RaysView raysView, ConstraintLayout root) {
        this.rootView = rootView;
        this.button = button;
        this.crownImage = crownImage;
        this.raysView = raysView;
    }

    public static ProfileBinding bind(View rootView) {
        int id = R.id.button;
        TextView button = ViewBindings.findChildViewById(rootView, R.id.button);
        if (button != null) {
            id = R.id.crownImage;
            AppCompatImageView crownImage = ViewBindings.findChildViewById(rootView, R.id.crownImage);
            if (crownImage != null) {
                id = R.id.detailArrow;
                AppCompatImageView detailArrow = ViewBindings.findChildViewById(rootView, R.id.detailArrow);
                if (detailArrow != null) {
                    id = R.id.profileTitle;
                    ImageView profileTitle = ViewBindings.findChildViewById(rootView, R.id.profileTitle);
                    if (profileTitle != null) {
                        id = R.id.raysView;
                        RaysView raysView = ViewBindings.findChildViewById(rootView, R.id.raysView);
                        if (raysView != null) {
                            ConstraintLayout root = (ConstraintLayout) rootView;
                            return new ProfileBinding(root, button, crownImage, detailArrow, profileTitle, raysView, root);
                        }
                    }
                }
            }
        }
        // id holds the last ID tried, so the message names the first view that was not found. For
        // example, a layout lacking raysView but having the other four reports R.id.raysView.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
