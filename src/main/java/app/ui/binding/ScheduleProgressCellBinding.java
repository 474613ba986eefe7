/*
 * Binds the schedule_progress_cell layout, a FrameLayout root with one required ImageView,
 * loadingImage. inflate builds the layout and defers to bind. bind throws a NullPointerException
 * naming loadingImage when that view is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.calvalio.CAL.R;

import androidx.viewbinding.ViewBindings;

public final class ScheduleProgressCellBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView loadingImage;

    private ScheduleProgressCellBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView loadingImage) {
        this.rootView = rootView;
        this.loadingImage = loadingImage;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScheduleProgressCellBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater give the root layout params from parent;
        // addView then attaches it only when attachToParent is true.
        View root = inflater.inflate(R.layout.schedule_progress_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScheduleProgressCellBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the id to report.
        int id;
        // loadingImage is the only lookup, so it is the only id that can reach the error path.
        missingId: {
            id = R.id.loadingImage;
            ImageView loadingImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (loadingImage == null) {
                break missingId;
            }

            // A root that is not a FrameLayout fails with ClassCastException here, after
            // loadingImage was found.
            return new ScheduleProgressCellBinding((FrameLayout) rootView, loadingImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
