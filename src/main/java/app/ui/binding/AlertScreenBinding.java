/*
 * Binds the alert screen layout, rooted at a DragToDismissConstraintLayout, to typed fields. bind
 * checks eight children in the order alertIcon, nested_scroller, page_slider, pagination,
 * scheduleToggle, serviceNameContainer, serviceNameView, toolbarContainer. The first one that is
 * absent aborts bind with a NullPointerException carrying its resource name. The root serves as
 * both rootView and dragContainer. nested_scroller and serviceNameContainer must be present but
 * get no public field, so the binding exposes six children plus the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.PagerImageView;
import com.calvalio.droid.shared.ui.ServiceNameView;
import com.calvalio.droid.shared.ui.Slider;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class AlertScreenBinding {
    @NonNull
    private final DragToDismissConstraintLayout rootView;

    @NonNull
    public final ImageView alertIcon;

    /**
     * Same object as rootView; bind casts the root rather than finding it by id.
     */
    @NonNull
    public final DragToDismissConstraintLayout dragContainer;

    @NonNull
    public final Slider pageSlider;

    @NonNull
    public final PagerImageView pagination;

    @NonNull
    public final ImageView scheduleToggle;

    @NonNull
    public final ServiceNameView serviceNameView;

    @NonNull
    public final FrameLayout toolbarContainer;

    /**
     * Receives every looked-up view in bind's order and stores all of them except nestedScroller
     * and serviceNameContainer.
     */
    private AlertScreenBinding(@NonNull DragToDismissConstraintLayout rootView,
            @NonNull ImageView alertIcon, @NonNull DragToDismissConstraintLayout dragContainer,
            @NonNull NestedScrollView nestedScroller, @NonNull Slider pageSlider,
            @NonNull PagerImageView pagination, @NonNull ImageView scheduleToggle,
            @NonNull LinearLayout serviceNameContainer, @NonNull ServiceNameView serviceNameView,
            @NonNull FrameLayout toolbarContainer) {
        this.rootView = rootView;
        this.alertIcon = alertIcon;
        this.dragContainer = dragContainer;
        this.pageSlider = pageSlider;
        this.pagination = pagination;
        this.scheduleToggle = scheduleToggle;
        this.serviceNameView = serviceNameView;
        this.toolbarContainer = toolbarContainer;
    }

    @NonNull
    public DragToDismissConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertScreenBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the id to report.
        int id;
        // Each step assigns id before its lookup, so breaking out leaves id on the view that was
        // not found, and the code after the block reports it.
        missingId: {
            id = R.id.alertIcon;
            ImageView alertIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (alertIcon == null) {
                break missingId;
            }

            // A root that is not a DragToDismissConstraintLayout throws ClassCastException here,
            // after alertIcon was already found.
            DragToDismissConstraintLayout dragContainer = (DragToDismissConstraintLayout) rootView;

            // Ids in this layout mix snake_case (nested_scroller, page_slider) with camelCase.
            // Each must match the layout id exactly, while the Java names follow camelCase.
            id = R.id.nested_scroller;
            NestedScrollView nestedScroller = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
            if (nestedScroller == null) {
                break missingId;
            }

            id = R.id.page_slider;
            Slider pageSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (pageSlider == null) {
                break missingId;
            }

            id = R.id.pagination;
            PagerImageView pagination = (PagerImageView) ViewBindings.findChildViewById(rootView, id);
            if (pagination == null) {
                break missingId;
            }

            id = R.id.scheduleToggle;
            ImageView scheduleToggle = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (scheduleToggle == null) {
                break missingId;
            }

            id = R.id.serviceNameContainer;
            LinearLayout serviceNameContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (serviceNameContainer == null) {
                break missingId;
            }

            id = R.id.serviceNameView;
            ServiceNameView serviceNameView = (ServiceNameView) ViewBindings.findChildViewById(rootView, id);
            if (serviceNameView == null) {
                break missingId;
            }

            id = R.id.toolbarContainer;
            FrameLayout toolbarContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (toolbarContainer == null) {
                break missingId;
            }

            return new AlertScreenBinding((DragToDismissConstraintLayout) rootView, alertIcon,
                    dragContainer, nestedScroller, pageSlider, pagination, scheduleToggle,
                    serviceNameContainer, serviceNameView, toolbarContainer);
        }
        // The message carries the full package:id/entry name. For example, a layout without the
        // pager dots yields a name ending in id/pagination.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
