/*
 * Binds the views of one rideshare product cell and exposes them as public fields. inflate builds
 * the cell_rideshare_product layout and hands its root to bind. bind looks up nineteen child IDs
 * in a fixed order, and each one must be found before the next is tried. Once all are found, the
 * constructor stores the root and eighteen of the views. A missing view ends the chain with a
 * NullPointerException that names its resource, so a layout change that drops or renames any of
 * these IDs fails at bind time rather than later when a field is used.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.SkeletonAnimView;
import com.calvalio.droid.shared.ui.TransitImageView;
import androidx.viewbinding.ViewBindings;

public final class RideshareProductBinding {
    private final ConstraintLayout root;
    /**
     * The public fields are assigned once in the constructor and are never null, because bind
     * builds the object only when every lookup has succeeded.
     */
    public final TextView blockedText;
    public final TextView errorMessage;
    public final ImageView noService;
    public final TransitImageView rideshareAlert;
    public final TransitImageView rideshareAlertOutline;
    public final TextView rideshareETA;
    public final ImageView rideshareImage;
    public final TextView rideshareName;
    public final LinearLayout ridesharePriceBackground;
    public final TextView ridesharePriceSubtitle;
    public final TextView ridesharePrices;
    public final SkeletonAnimView rideshareSkeletonImage;
    public final SkeletonAnimView rideshareSkeletonName;
    public final SkeletonAnimView rideshareSkeletonTime;
    public final TextView rideshareSurge;
    public final LinearLayout surgeContainer;
    public final ImageView surgeIcon;
    public final ImageView wheelchairAccessibility;

    /**
     * Takes twenty-one arguments but stores nineteen. The barrier and rootLayout are accepted
     * without being kept. rootLayout is the same object as root when called from bind.
     */
    private RideshareProductBinding(ConstraintLayout root, TextView blockedText, Barrier endBarrier, TextView errorMessage, ImageView noService, TransitImageView rideshareAlert, TransitImageView rideshareAlertOutline, ConstraintLayout rootLayout, TextView rideshareETA, ImageView rideshareImage, TextView rideshareName, LinearLayout ridesharePriceBackground, TextView ridesharePriceSubtitle, TextView ridesharePrices, SkeletonAnimView rideshareSkeletonImage, SkeletonAnimView rideshareSkeletonName, SkeletonAnimView rideshareSkeletonTime, TextView rideshareSurge, LinearLayout surgeContainer, ImageView surgeIcon, ImageView wheelchairAccessibility) {
        this.root = root;
        this.blockedText = blockedText;
        this.errorMessage = errorMessage;
        this.noService = noService;
        this.rideshareAlert = rideshareAlert;
        this.rideshareAlertOutline = rideshareAlertOutline;
        this.rideshareETA = rideshareETA;
        this.rideshareImage = rideshareImage;
        this.rideshareName = rideshareName;
        this.ridesharePriceBackground = ridesharePriceBackground;
        this.ridesharePriceSubtitle = ridesharePriceSubtitle;
        this.ridesharePrices = ridesharePrices;
        this.rideshareSkeletonImage = rideshareSkeletonImage;
        this.rideshareSkeletonName = rideshareSkeletonName;
        this.rideshareSkeletonTime = rideshareSkeletonTime;
        this.rideshareSurge = rideshareSurge;
        this.surgeContainer = surgeContainer;
        this.surgeIcon = surgeIcon;
        this.wheelchairAccessibility = wheelchairAccessibility;
    }

    /**
     * Each lookup is cast before its null check. Casting null succeeds in Java, so a missing view
     * reaches the null check and produces the named NullPointerException. A view that exists under
     * the right ID but has another class throws ClassCastException instead.
     */
    public static RideshareProductBinding bind(View view) {
        int id = R.id.blockedText;
        TextView blockedText = (TextView) ViewBindings.findChildViewById(view, R.id.blockedText);
        if (blockedText != null) {
            id = R.id.endBarrier;
            // The barrier must be present for bind to succeed, even though no field keeps it.
            Barrier endBarrier = (Barrier) ViewBindings.findChildViewById(view, R.id.endBarrier);
            if (endBarrier != null) {
                id = R.id.errorMessage;
                TextView errorMessage = (TextView) ViewBindings.findChildViewById(view, R.id.errorMessage);
                if (errorMessage != null) {
                    id = R.id.noService;
                    ImageView noService = (ImageView) ViewBindings.findChildViewById(view, R.id.noService);
                    if (noService != null) {
                        id = R.id.rideshareAlert;
                        // The alert and its outline must be TransitImageView instances. A plain
                        // ImageView under either ID fails at the cast, not at the null check.
                        TransitImageView rideshareAlert = (TransitImageView) ViewBindings.findChildViewById(view, R.id.rideshareAlert);
                        if (rideshareAlert != null) {
                            id = R.id.rideshareAlertOutline;
                            TransitImageView rideshareAlertOutline = (TransitImageView) ViewBindings.findChildViewById(view, R.id.rideshareAlertOutline);
                            if (rideshareAlertOutline != null) {
                                // The root cast sits midway through the chain. If any of the first
                                // six views is missing, the NullPointerException comes first. If
                                // all six are found and the root is not a ConstraintLayout,
                                // ClassCastException is thrown before rideshareETA is looked up.
                                ConstraintLayout rootLayout = (ConstraintLayout) view;
                                id = R.id.rideshareETA;
                                TextView rideshareETA = (TextView) ViewBindings.findChildViewById(view, R.id.rideshareETA);
                                if (rideshareETA != null) {
                                    id = R.id.rideshareImage;
                                    ImageView rideshareImage = (ImageView) ViewBindings.findChildViewById(view, R.id.rideshareImage);
                                    if (rideshareImage != null) {
                                        id = R.id.rideshareName;
                                        TextView rideshareName = (TextView) ViewBindings.findChildViewById(view, R.id.rideshareName);
                                        if (rideshareName != null) {
                                            id = R.id.ridesharePriceBackground;
                                            LinearLayout ridesharePriceBackground = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ridesharePriceBackground);
                                            if (ridesharePriceBackground != null) {
                                                id = R.id.ridesharePriceSubtitle;
                                                TextView ridesharePriceSubtitle = (TextView) ViewBindings.findChildViewById(view, R.id.ridesharePriceSubtitle);
                                                if (ridesharePriceSubtitle != null) {
                                                    id = R.id.ridesharePrices;
                                                    TextView ridesharePrices = (TextView) ViewBindings.findChildViewById(view, R.id.ridesharePrices);
                                                    if (ridesharePrices != null) {
                                                        id = R.id.rideshareSkeletonImage;
                                                        // The three skeleton views are SkeletonAnimView
                                                        // instances and are required like the real content
                                                        // views they sit beside.
                                                        SkeletonAnimView rideshareSkeletonImage = (SkeletonAnimView) ViewBindings.findChildViewById(view, R.id.rideshareSkeletonImage);
                                                        if (rideshareSkeletonImage != null) {
                                                            id = R.id.rideshareSkeletonName;
                                                            SkeletonAnimView rideshareSkeletonName = (SkeletonAnimView) ViewBindings.findChildViewById(view, R.id.rideshareSkeletonName);
                                                            if (rideshareSkeletonName != null) {
                                                                id = R.id.rideshareSkeletonTime;
                                                                SkeletonAnimView rideshareSkeletonTime = (SkeletonAnimView) ViewBindings.findChildViewById(view, R.id.rideshareSkeletonTime);
                                                                if (rideshareSkeletonTime != null) {
                                                                    id = R.id.rideshareSurge;
                                                                    TextView rideshareSurge = (TextView) ViewBindings.findChildViewById(view, R.id.rideshareSurge);
                                                                    if (rideshareSurge != null) {
                                                                        id = R.id.surgeContainer;
                                                                        LinearLayout surgeContainer = (LinearLayout) ViewBindings.findChildViewById(view, R.id.surgeContainer);
                                                                        if (surgeContainer != null) {
                                                                            id = R.id.surgeIcon;
                                                                            ImageView surgeIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.surgeIcon);
                                                                            if (surgeIcon != null) {
                                                                                id = R.id.wheelchairAccessibility;
                                                                                ImageView wheelchairAccessibility = (ImageView) ViewBindings.findChildViewById(view, R.id.wheelchairAccessibility);
                                                                                if (wheelchairAccessibility != null) {
                                                                                    // rootLayout is passed twice, once as the stored
                                                                                    // root and once in the slot the constructor does not
                                                                                    // keep.
                                                                                    return new RideshareProductBinding(rootLayout, blockedText, endBarrier, errorMessage, noService, rideshareAlert, rideshareAlertOutline, rootLayout, rideshareETA, rideshareImage, rideshareName, ridesharePriceBackground, ridesharePriceSubtitle, ridesharePrices, rideshareSkeletonImage, rideshareSkeletonName, rideshareSkeletonTime, rideshareSurge, surgeContainer, surgeIcon, wheelchairAccessibility);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if all views up to surgeContainer are found but surgeIcon is missing, id equals
        // R.id.surgeIcon. The message is then the fixed text followed by that ID's full resource
        // name, which Resources.getResourceName returns in the form package:type/entry.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Callers that need the cell added to a parent pass attachToParent as true. A null viewGroup
     * is allowed only when attachToParent is false.
     */
    public static RideshareProductBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attach set to false makes inflate return the layout's own root rather
        // than the parent. The parent is still used to build the root's layout params.
        View root = layoutInflater.inflate(R.layout.cell_rideshare_product, viewGroup, false);
        if (attachToParent) {
            // The root is added to the parent before bind runs. If a required view is missing, the
            // root stays attached even though bind then throws.
            viewGroup.addView(root);
        }
        // The new binding wraps the freshly inflated root, so its fields refer to views of this
        // one cell only.
        return bind(root);
    }

    /**
     * Returns the same ConstraintLayout that was handed to bind.
     */
    public ConstraintLayout getRoot() {
        return this.root;
    }
}
