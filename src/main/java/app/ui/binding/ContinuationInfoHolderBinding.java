/*
 * Gives typed access to the views of the continuation_info_holder layout, rooted at a
 * ConstraintLayout. inflate builds the layout and hands its root to bind. bind looks up nine
 * descendants in order and either constructs the binding or throws a NullPointerException with the
 * resource name of the first one not found. The root is also taken as stopInfo, and the guideline
 * is looked up only so that its presence is required. Neither of these is kept in a field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RouteDirectionView;
import com.calvalio.droid.shared.ui.ServiceNameView;
import com.calvalio.droid.shared.ui.TransitImageView;

import androidx.viewbinding.ViewBindings;

public final class ContinuationInfoHolderBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView bottomPathImage;

    @NonNull
    public final TextView departureTime;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TransitImageView outlineImage;

    @NonNull
    public final RouteDirectionView routeDirectionView;

    @NonNull
    public final ServiceNameView serviceNameView;

    @NonNull
    public final TransitImageView stopImage;

    @NonNull
    public final ImageView topPathImage;

    private ContinuationInfoHolderBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView bottomPathImage, @NonNull TextView departureTime,
            @NonNull TextView hintText, @NonNull TransitImageView outlineImage,
            @NonNull RouteDirectionView routeDirectionView,
            @NonNull ServiceNameView serviceNameView, @NonNull ConstraintLayout stopInfo,
            @NonNull TransitImageView stopImage, @NonNull Guideline stopPathWidthGuideline,
            @NonNull ImageView topPathImage) {
        this.rootView = rootView;
        this.bottomPathImage = bottomPathImage;
        this.departureTime = departureTime;
        this.hintText = hintText;
        this.outlineImage = outlineImage;
        this.routeDirectionView = routeDirectionView;
        this.serviceNameView = serviceNameView;
        this.stopImage = stopImage;
        this.topPathImage = topPathImage;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates against parent so the root gets layout params suited to that parent, but passes
     * false so the inflater does not attach it. The addView call then attaches only on request.
     * Either way bind runs on the new root, so a missing child surfaces from this call.
     */
    @NonNull
    public static ContinuationInfoHolderBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.continuation_info_holder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContinuationInfoHolderBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the id to report.
        int id;
        // Each lookup sets id first, so a break carries the id of the view that was not found to
        // the error path below.
        missingId: {
            id = R.id.bottomPathImage;
            ImageView bottomPathImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (bottomPathImage == null) {
                break missingId;
            }

            id = R.id.departureTime;
            TextView departureTime = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (departureTime == null) {
                break missingId;
            }

            id = R.id.hintText;
            TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.outlineImage;
            TransitImageView outlineImage = (TransitImageView) ViewBindings.findChildViewById(rootView, id);
            if (outlineImage == null) {
                break missingId;
            }

            id = R.id.routeDirectionView;
            RouteDirectionView routeDirectionView = (RouteDirectionView) ViewBindings.findChildViewById(rootView, id);
            if (routeDirectionView == null) {
                break missingId;
            }

            id = R.id.serviceNameView;
            ServiceNameView serviceNameView = (ServiceNameView) ViewBindings.findChildViewById(rootView, id);
            if (serviceNameView == null) {
                break missingId;
            }

            // stopInfo is the root itself, cast rather than looked up, so it can never be the
            // reported missing id. A root of another type throws ClassCastException here instead.
            ConstraintLayout stopInfo = (ConstraintLayout) rootView;

            id = R.id.stopImage;
            TransitImageView stopImage = (TransitImageView) ViewBindings.findChildViewById(rootView, id);
            if (stopImage == null) {
                break missingId;
            }

            // A Guideline only positions other views, yet it is still required: a layout without
            // stopPathWidthGuideline makes bind throw.
            id = R.id.stopPathWidthGuideline;
            Guideline stopPathWidthGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (stopPathWidthGuideline == null) {
                break missingId;
            }

            id = R.id.topPathImage;
            ImageView topPathImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (topPathImage == null) {
                break missingId;
            }

            // The root is cast again and passed both as rootView and as stopInfo.
            return new ContinuationInfoHolderBinding((ConstraintLayout) rootView, bottomPathImage,
                    departureTime, hintText, outlineImage, routeDirectionView, serviceNameView,
                    stopInfo, stopImage, stopPathWidthGuideline, topPathImage);
        }
        // The message holds the full package:id/entry name, for example one ending in
        // id/topPathImage when only the last lookup fails.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
