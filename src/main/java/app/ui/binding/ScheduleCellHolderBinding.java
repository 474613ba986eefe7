/*
 * Binds the views of one schedule cell: time texts, stop details, indicators, an occupancy bubble
 * and a branch label. inflate builds schedule_cell_holder and passes its root to bind. bind looks
 * up eleven IDs in a fixed order and builds the object only when all of them are found. The first
 * missing one raises a NullPointerException that names its resource. The constructor keeps ten of
 * the views plus the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.OccupancyBubble;
import com.calvalio.droid.shared.ui.RoundedTextView;
import androidx.viewbinding.ViewBindings;

public final class ScheduleCellHolderBinding {
    private final ConstraintLayout root;
    public final ImageView cancelSchedule;
    public final ImageView indicator;
    public final OccupancyBubble occupancyBubble;
    public final RoundedTextView scheduleBranch;
    public final TextView scheduleTime;
    public final TextView scheduleTimeScheduled;
    public final ImageView scheduleWheelchair;
    /**
     * Typed as a plain View, so whatever view class the layout uses under this ID is accepted.
     */
    public final View separator;
    public final TextView stopInformation;
    public final TextView stopNames;

    /**
     * scheduleContainer is accepted but not stored. bind still requires it, so removing it from
     * the layout makes bind throw.
     */
    private ScheduleCellHolderBinding(ConstraintLayout root, ImageView cancelSchedule, ImageView indicator, OccupancyBubble occupancyBubble, RoundedTextView scheduleBranch, ConstraintLayout scheduleContainer, TextView scheduleTime, TextView scheduleTimeScheduled, ImageView scheduleWheelchair, View separator, TextView stopInformation, TextView stopNames) {
        this.root = root;
        this.cancelSchedule = cancelSchedule;
        this.indicator = indicator;
        this.occupancyBubble = occupancyBubble;
        this.scheduleBranch = scheduleBranch;
        this.scheduleTime = scheduleTime;
        this.scheduleTimeScheduled = scheduleTimeScheduled;
        this.scheduleWheelchair = scheduleWheelchair;
        this.separator = separator;
        this.stopInformation = stopInformation;
        this.stopNames = stopNames;
    }

    public static ScheduleCellHolderBinding bind(View view) {
        int id = R.id.cancelSchedule;
        ImageView cancelSchedule = (ImageView) ViewBindings.findChildViewById(view, R.id.cancelSchedule);
        if (cancelSchedule != null) {
            id = R.id.indicator;
            ImageView indicator = (ImageView) ViewBindings.findChildViewById(view, R.id.indicator);
            if (indicator != null) {
                id = R.id.occupancyBubble;
                // The view under this ID must be an OccupancyBubble. Any other class fails at the
                // cast with ClassCastException rather than the named NullPointerException.
                OccupancyBubble occupancyBubble = (OccupancyBubble) ViewBindings.findChildViewById(view, R.id.occupancyBubble);
                if (occupancyBubble != null) {
                    id = R.id.scheduleBranch;
                    // Likewise, the branch label must be a RoundedTextView.
                    RoundedTextView scheduleBranch = (RoundedTextView) ViewBindings.findChildViewById(view, R.id.scheduleBranch);
                    if (scheduleBranch != null) {
                        id = R.id.scheduleContainer;
                        ConstraintLayout scheduleContainer = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.scheduleContainer);
                        if (scheduleContainer != null) {
                            id = R.id.scheduleTime;
                            TextView scheduleTime = (TextView) ViewBindings.findChildViewById(view, R.id.scheduleTime);
                            if (scheduleTime != null) {
                                id = R.id.scheduleTimeScheduled;
                                TextView scheduleTimeScheduled = (TextView) ViewBindings.findChildViewById(view, R.id.scheduleTimeScheduled);
                                if (scheduleTimeScheduled != null) {
                                    id = R.id.scheduleWheelchair;
                                    ImageView scheduleWheelchair = (ImageView) ViewBindings.findChildViewById(view, R.id.scheduleWheelchair);
                                    if (scheduleWheelchair != null) {
                                        id = R.id.separator;
                                        // This lookup has no cast, so any non-null view with this
                                        // ID satisfies the check.
                                        View separator = ViewBindings.findChildViewById(view, R.id.separator);
                                        if (separator != null) {
                                            id = R.id.stopInformation;
                                            TextView stopInformation = (TextView) ViewBindings.findChildViewById(view, R.id.stopInformation);
                                            if (stopInformation != null) {
                                                id = R.id.stopNames;
                                                TextView stopNames = (TextView) ViewBindings.findChildViewById(view, R.id.stopNames);
                                                if (stopNames != null) {
                                                    // The root cast comes last. A view that is not a
                                                    // ConstraintLayout passes all eleven lookups and
                                                    // only then throws ClassCastException.
                                                    return new ScheduleCellHolderBinding((ConstraintLayout) view, cancelSchedule, indicator, occupancyBubble, scheduleBranch, scheduleContainer, scheduleTime, scheduleTimeScheduled, scheduleWheelchair, separator, stopInformation, stopNames);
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
        // Example: if only stopNames is missing, id is R.id.stopNames when the throw runs, and the
        // message carries that resource's full name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ScheduleCellHolderBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates with attach set to false so the returned view is the cell root and not the
        // parent. The parent still supplies layout params.
        View root = layoutInflater.inflate(R.layout.schedule_cell_holder, viewGroup, false);
        if (attachToParent) {
            // viewGroup must be non-null here. The cell is attached before bind, so it stays in
            // the parent if bind throws.
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the ConstraintLayout that was passed to bind.
     */
    public ConstraintLayout getRoot() {
        return this.root;
    }
}
