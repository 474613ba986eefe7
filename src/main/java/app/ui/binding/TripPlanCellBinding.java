/*
 * Binds one trip plan cell: left and right texts, a timebar with tags, skeleton placeholders, a
 * separator and a wait-dots image. inflate builds the trip_plan_cell layout and passes its root to
 * bind. bind casts the root first and then checks nine child IDs in order, stopping at the first
 * missing one. The root is stored twice, as root and as cellLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.SkeletonAnimView;
import com.calvalio.droid.trip_planner.views.TimebarTagsView;
import com.calvalio.droid.trip_planner.views.TimebarView;
import androidx.viewbinding.ViewBindings;

public final class TripPlanCellBinding {
    private final ConstraintLayout root;
    /**
     * Refers to the same ConstraintLayout object as root, so changes made through either affect
     * the same view.
     */
    public final ConstraintLayout cellLayout;
    public final TextView leftTextView;
    public final TextView rightTextView;
    public final View separator;
    public final SkeletonAnimView skeletonLeftTextView;
    public final SkeletonAnimView skeletonRightTextView;
    public final SkeletonAnimView skeletonView;
    public final TimebarTagsView tagsView;
    public final TimebarView timebarView;
    public final ImageView waitDotsImageView;

    private TripPlanCellBinding(ConstraintLayout root, ConstraintLayout cellLayout, TextView leftTextView, TextView rightTextView, View separator, SkeletonAnimView skeletonLeftTextView, SkeletonAnimView skeletonRightTextView, SkeletonAnimView skeletonView, TimebarTagsView tagsView, TimebarView timebarView, ImageView waitDotsImageView) {
        this.root = root;
        this.cellLayout = cellLayout;
        this.leftTextView = leftTextView;
        this.rightTextView = rightTextView;
        this.separator = separator;
        this.skeletonLeftTextView = skeletonLeftTextView;
        this.skeletonRightTextView = skeletonRightTextView;
        this.skeletonView = skeletonView;
        this.tagsView = tagsView;
        this.timebarView = timebarView;
        this.waitDotsImageView = waitDotsImageView;
    }

    public static TripPlanCellBinding bind(View view) {
        // The root cast happens before any lookup. A root of the wrong type fails at once with
        // ClassCastException, before the missing-view check can run.
        ConstraintLayout rootLayout = (ConstraintLayout) view;
        int id = R.id.leftTextView;
        TextView leftTextView = (TextView) ViewBindings.findChildViewById(view, R.id.leftTextView);
        if (leftTextView != null) {
            id = R.id.rightTextView;
            TextView rightTextView = (TextView) ViewBindings.findChildViewById(view, R.id.rightTextView);
            if (rightTextView != null) {
                id = R.id.separator;
                // No cast here, so any view class under the separator ID is accepted.
                View separator = ViewBindings.findChildViewById(view, R.id.separator);
                if (separator != null) {
                    id = R.id.skeletonLeftTextView;
                    SkeletonAnimView skeletonLeftTextView = (SkeletonAnimView) ViewBindings.findChildViewById(view, R.id.skeletonLeftTextView);
                    if (skeletonLeftTextView != null) {
                        id = R.id.skeletonRightTextView;
                        SkeletonAnimView skeletonRightTextView = (SkeletonAnimView) ViewBindings.findChildViewById(view, R.id.skeletonRightTextView);
                        if (skeletonRightTextView != null) {
                            id = R.id.skeletonView;
                            SkeletonAnimView skeletonView = (SkeletonAnimView) ViewBindings.findChildViewById(view, R.id.skeletonView);
                            if (skeletonView != null) {
                                id = R.id.tagsView;
                                // The tags and timebar views must be TimebarTagsView and
                                // TimebarView. A different class under either ID throws
                                // ClassCastException at the cast.
                                TimebarTagsView tagsView = (TimebarTagsView) ViewBindings.findChildViewById(view, R.id.tagsView);
                                if (tagsView != null) {
                                    id = R.id.timebarView;
                                    TimebarView timebarView = (TimebarView) ViewBindings.findChildViewById(view, R.id.timebarView);
                                    if (timebarView != null) {
                                        id = R.id.waitDotsImageView;
                                        ImageView waitDotsImageView = (ImageView) ViewBindings.findChildViewById(view, R.id.waitDotsImageView);
                                        if (waitDotsImageView != null) {
                                            // rootLayout fills both the root and the cellLayout
                                            // slots, which is why there is no separate cellLayout
                                            // lookup.
                                            return new TripPlanCellBinding(rootLayout, rootLayout, leftTextView, rightTextView, separator, skeletonLeftTextView, skeletonRightTextView, skeletonView, tagsView, timebarView, waitDotsImageView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the timebar is present but waitDotsImageView is missing, id is
        // R.id.waitDotsImageView and that resource name ends the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static TripPlanCellBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates without attaching so that bind receives the cell's own root rather than the
        // parent.
        View root = layoutInflater.inflate(R.layout.trip_plan_cell, viewGroup, false);
        if (attachToParent) {
            // viewGroup must be non-null when attachToParent is true. Attaching happens before
            // bind, so a failed bind leaves the cell in the parent.
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same object as cellLayout.
     */
    public ConstraintLayout getRoot() {
        return this.root;
    }
}
