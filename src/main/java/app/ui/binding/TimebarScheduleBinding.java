/*
 * Binds a timebar schedule layout made of an option-buttons block, an option row and a
 * TimebarScheduleView. bind finds the option buttons first and binds them through
 * OptionButtonsBinding. It then requires the other two IDs. Only the nested binding and the
 * schedule view are kept. There is no root field, getRoot or inflate, so callers keep their own
 * reference to the view they pass in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.trip_planner.TimebarScheduleView;
import androidx.viewbinding.ViewBindings;

public final class TimebarScheduleBinding {
    public final OptionButtonsBinding optionButtons;
    public final TimebarScheduleView timebarScheduleView;

    /**
     * Accepts the root and optionRow but keeps neither, so there is no way to reach either one
     * through this object.
     */
    private TimebarScheduleBinding(FrameLayout root, OptionButtonsBinding optionButtonsBinding, FrameLayout optionRow, TimebarScheduleView timebarScheduleView) {
        this.optionButtons = optionButtonsBinding;
        this.timebarScheduleView = timebarScheduleView;
    }

    public static TimebarScheduleBinding bind(View view) {
        int id = R.id.optionButtons;
        View optionButtonsView = ViewBindings.findChildViewById(view, R.id.optionButtons);
        if (optionButtonsView != null) {
            // The nested bind runs before optionRow is looked up, so its checks on the buttons
            // block come first.
            OptionButtonsBinding optionButtons = OptionButtonsBinding.bind(optionButtonsView);
            id = R.id.optionRow;
            FrameLayout optionRow = (FrameLayout) ViewBindings.findChildViewById(view, R.id.optionRow);
            if (optionRow != null) {
                id = R.id.timebarScheduleView;
                TimebarScheduleView timebarScheduleView = (TimebarScheduleView) ViewBindings.findChildViewById(view, R.id.timebarScheduleView);
                if (timebarScheduleView != null) {
                    // The root must be a FrameLayout. The cast is checked only after all three
                    // lookups have succeeded.
                    return new TimebarScheduleBinding((FrameLayout) view, optionButtons, optionRow, timebarScheduleView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
