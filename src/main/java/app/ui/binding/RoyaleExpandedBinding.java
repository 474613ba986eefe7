/*
 * Binds the views of an expanded royale panel whose root must be a ConstraintLayout, keeping the
 * root for getRoot and four child views for callers. bind runs six lookups in order, and
 * crownImage and expandedRaysContainer must be present but are not stored. The first null lookup
 * ends the chain, and the exception reports that view's resource name. The root cast sits after
 * minimizeButton is found, so a wrong root type surfaces as ClassCastException only when the first
 * five views exist.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RaysView;

public final class RoyaleExpandedBinding {
    private final ConstraintLayout rootView;
    public final TextView expandedButton;
    public final RaysView expandedRaysView;
    public final ImageView minimizeButton;
    public final TextView royaleSlogan;

    /**
     * rootView and root receive the same ConstraintLayout, and only rootView is kept. crownImage,
     * expandedRaysContainer and root are accepted but not stored.
     */
    private RoyaleExpandedBinding(ConstraintLayout rootView, AppCompatImageView crownImage,
            TextView expandedButton, FrameLayout expandedRaysContainer, RaysView expandedRaysView,
            ImageView minimizeButton, ConstraintLayout root, TextView royaleSlogan) {
        this.rootView = rootView;
        this.expandedButton = expandedButton;
        this.expandedRaysView = expandedRaysView;
        this.minimizeButton = minimizeButton;
        this.royaleSlogan = royaleSlogan;
    }

    public static RoyaleExpandedBinding bind(View rootView) {
        int id = R.id.crownImage;
        AppCompatImageView crownImage = ViewBindings.findChildViewById(rootView, R.id.crownImage);
        if (crownImage != null) {
            id = R.id.expandedButton;
            TextView expandedButton = ViewBindings.findChildViewById(rootView, R.id.expandedButton);
            if (expandedButton != null) {
                id = R.id.expandedRaysContainer;
                FrameLayout expandedRaysContainer = ViewBindings.findChildViewById(rootView, R.id.expandedRaysContainer);
                if (expandedRaysContainer != null) {
                    id = R.id.expandedRaysView;
                    RaysView expandedRaysView = ViewBindings.findChildViewById(rootView, R.id.expandedRaysView);
                    if (expandedRaysView != null) {
                        id = R.id.minimizeButton;
                        ImageView minimizeButton = ViewBindings.findChildViewById(rootView, R.id.minimizeButton);
                        if (minimizeButton != null) {
                            // The cast depends only on rootView. Moving it changes which failure
                            // appears first when the root type and a later view are both wrong.
                            ConstraintLayout root = (ConstraintLayout) rootView;
                            id = R.id.royaleSlogan;
                            TextView royaleSlogan = ViewBindings.findChildViewById(rootView, R.id.royaleSlogan);
                            if (royaleSlogan != null) {
                                return new RoyaleExpandedBinding(root, crownImage, expandedButton, expandedRaysContainer,
                                        expandedRaysView, minimizeButton, root, royaleSlogan);
                            }
                        }
                    }
                }
            }
        }
        // For example, a layout lacking expandedRaysView but with every earlier view reports
        // R.id.expandedRaysView, and the later checks for minimizeButton and royaleSlogan never
        // run.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
