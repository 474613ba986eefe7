/*
 * Checks that a loading overlay layout holds its spinner, title and background views and keeps
 * only the root FrameLayout. Callers reach the children through getRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import androidx.viewbinding.ViewBindings;

public final class LoadingOverlayBinding {
    private final FrameLayout root;

    private LoadingOverlayBinding(FrameLayout root, ImageView loadingSpinner, TextView title, ConstraintLayout viewBackground) {
        this.root = root;
    }

    public static LoadingOverlayBinding bind(View view) {
        int id = R.id.loadingSpinner;
        ImageView loadingSpinner = (ImageView) ViewBindings.findChildViewById(view, R.id.loadingSpinner);
        if (loadingSpinner != null) {
            // The title ID comes from the butterknife runtime R class rather than the app's own R.
            // The layout must therefore use that ID, and the exception names it.
            id = butterknife.runtime.R.id.title;
            TextView title = (TextView) ViewBindings.findChildViewById(view, butterknife.runtime.R.id.title);
            if (title != null) {
                id = R.id.viewBackground;
                ConstraintLayout viewBackground = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.viewBackground);
                if (viewBackground != null) {
                    // The view passed to bind must itself be a FrameLayout; otherwise the cast
                    // throws ClassCastException after all three lookups have passed.
                    return new LoadingOverlayBinding((FrameLayout) view, loadingSpinner, title, viewBackground);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public FrameLayout getRoot() {
        return this.root;
    }
}
