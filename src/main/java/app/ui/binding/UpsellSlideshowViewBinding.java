/*
 * Binds the upsell_slideshow_view layout, a ConstraintLayout root with a description TextView, an
 * ImageView and a title TextView. inflate creates the layout and passes it to bind, which resolves
 * those three in the order description, image, title. The first one not found stops bind with a
 * NullPointerException carrying that view's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;

import androidx.viewbinding.ViewBindings;

public final class UpsellSlideshowViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView upsellDescription;

    @NonNull
    public final ImageView upsellSlideshowImage;

    @NonNull
    public final TextView upsellTitle;

    private UpsellSlideshowViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView upsellDescription, @NonNull ImageView upsellSlideshowImage,
            @NonNull TextView upsellTitle) {
        this.rootView = rootView;
        this.upsellDescription = upsellDescription;
        this.upsellSlideshowImage = upsellSlideshowImage;
        this.upsellTitle = upsellTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The layout is inflated with parent but not attached, so it gets parent's layout params;
     * addView attaches it only when attachToParent is true.
     */
    @NonNull
    public static UpsellSlideshowViewBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.upsell_slideshow_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UpsellSlideshowViewBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the id to report.
        int id;
        // Each step stores its id before searching, so after a break id names the view that was
        // not found.
        missingId: {
            id = R.id.upsellDescription;
            TextView upsellDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (upsellDescription == null) {
                break missingId;
            }

            id = R.id.upsellSlideshowImage;
            ImageView upsellSlideshowImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (upsellSlideshowImage == null) {
                break missingId;
            }

            id = R.id.upsellTitle;
            TextView upsellTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (upsellTitle == null) {
                break missingId;
            }

            // This return is reached only when all three views were found, matching the @NonNull
            // fields; bind never yields a partly bound result.
            return new UpsellSlideshowViewBinding((ConstraintLayout) rootView, upsellDescription,
                    upsellSlideshowImage, upsellTitle);
        }
        // For example, a layout whose title is missing while the others exist yields a name ending
        // in id/upsellTitle.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
