/*
 * Wraps the schedule_hour_cell_holder layout, whose LinearLayout root is also exposed as
 * container. inflate creates the layout, and bind only checks for null and casts. No child lookups
 * take place, so bind cannot fail over a missing child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.calvalio.CAL.R;

public final class ScheduleHourCellHolderBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout container;

    private ScheduleHourCellHolderBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScheduleHourCellHolderBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.schedule_hour_cell_holder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScheduleHourCellHolderBinding bind(@NonNull View rootView) {
        // Casting null succeeds in Java, so without this check a null argument would give a
        // binding holding null references; instead it throws with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // container and rootView are the same LinearLayout, and a root of another type throws
        // ClassCastException.
        LinearLayout container = (LinearLayout) rootView;

        return new ScheduleHourCellHolderBinding((LinearLayout) rootView, container);
    }
}
