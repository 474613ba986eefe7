/*
 * Binds the stop_cell_holder layout under a ConstraintLayout root. It exposes top and bottom path
 * images, a stop image and outline image, the stop name, time and subtitle text, a favorite label,
 * a wheelchair icon and a separator. inflate creates the tree and calls bind. bind checks eleven
 * child ids, including a Guideline, and casts the root partway through the sequence. A missing
 * child or a wrong type stops binding with an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.TransitImageView;
import com.calvalio.droid.shared.ui.WrapWidthTextView;

public final class StopCellHolderBinding {
    private final ConstraintLayout rootView;

    public final ImageView bottomPathImage;

    public final TextView favoriteText;

    public final TransitImageView outlineImage;

    public final View separator;

    public final TransitImageView stopImage;

    public final WrapWidthTextView stopName;

    public final TextView stopTime;

    public final ImageView stopWheelchair;

    public final TextView subtitle;

    public final ImageView topPathImage;

    /**
     * Receives the root a second time as root and the stopPathWidthGuideline, neither of which is
     * stored in a field.
     */
    private StopCellHolderBinding(ConstraintLayout rootView, ImageView bottomPathImage,
            TextView favoriteText, TransitImageView outlineImage, View separator,
            ConstraintLayout root, TransitImageView stopImage, WrapWidthTextView stopName,
            Guideline stopPathWidthGuideline, TextView stopTime, ImageView stopWheelchair,
            TextView subtitle, ImageView topPathImage) {
        this.rootView = rootView;
        this.bottomPathImage = bottomPathImage;
        this.favoriteText = favoriteText;
        this.outlineImage = outlineImage;
        this.separator = separator;
        this.stopImage = stopImage;
        this.stopName = stopName;
        this.stopTime = stopTime;
        this.stopWheelchair = stopWheelchair;
        this.subtitle = subtitle;
        this.topPathImage = topPathImage;
    }

    /**
     * Checks bottomPathImage, favoriteText, outlineImage and separator, casts the root, then
     * checks stopImage through topPathImage. The first missing id ends the block and is the only
     * one named.
     */
    public static StopCellHolderBinding bind(View rootView) {
        // id holds the view being looked up, for the error message when it is missing.
        int id;
        missingId: {
            id = R.id.bottomPathImage;
            ImageView bottomPathImage = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bottomPathImage == null) {
                break missingId;
            }

            id = R.id.favoriteText;
            TextView favoriteText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (favoriteText == null) {
                break missingId;
            }

            id = R.id.outlineImage;
            TransitImageView outlineImage = (TransitImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (outlineImage == null) {
                break missingId;
            }

            id = R.id.separator;
            View separator = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            // The root cast happens in the middle of the lookups. A root that is not a
            // ConstraintLayout throws ClassCastException here, after separator passes and before
            // stopImage is checked. id still holds the separator id at this point, but the
            // missing-view message is not reached by this path.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.stopImage;
            TransitImageView stopImage = (TransitImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (stopImage == null) {
                break missingId;
            }

            id = R.id.stopName;
            // stopName must be a WrapWidthTextView, or this cast throws ClassCastException.
            WrapWidthTextView stopName = (WrapWidthTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (stopName == null) {
                break missingId;
            }

            // The Guideline is required and must be of type Guideline, even though no field keeps
            // it.
            id = R.id.stopPathWidthGuideline;
            Guideline stopPathWidthGuideline = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (stopPathWidthGuideline == null) {
                break missingId;
            }

            id = R.id.stopTime;
            TextView stopTime = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (stopTime == null) {
                break missingId;
            }

            id = R.id.stopWheelchair;
            ImageView stopWheelchair = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (stopWheelchair == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.topPathImage;
            ImageView topPathImage = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (topPathImage == null) {
                break missingId;
            }

            // The root is cast again for rootView. This cannot fail here, because the earlier cast
            // to root already succeeded.
            return new StopCellHolderBinding((ConstraintLayout) rootView, bottomPathImage,
                    favoriteText, outlineImage, separator, root, stopImage, stopName,
                    stopPathWidthGuideline, stopTime, stopWheelchair, subtitle, topPathImage);
        }
        // Reports the id of the first child that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static StopCellHolderBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates with parent only to obtain layout params. addView runs when attachToParent is
        // true, and it needs a non-null parent.
        View root = inflater.inflate(R.layout.stop_cell_holder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the ConstraintLayout that bind searched.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
