/*
 * Binds a SchedulesScreen to its inflated view. The constructor finds the required scheduleToggle
 * view and forwards every touch on it to the screen's onToggleSchedule. That method's boolean
 * result tells Android whether the touch was consumed. unbind may run once per binding: it removes
 * the touch listener, drops both references and then lets the base binding clear its own.
 */
package com.calvalio.droid.schedule;

import android.view.MotionEvent;
import android.view.View;

import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.screen.BaseFragment_ViewBinding;

public final class SchedulesScreen_ViewBinding extends BaseFragment_ViewBinding {
    private SchedulesScreen screen;
    private View scheduleToggleView;

    public SchedulesScreen_ViewBinding(final SchedulesScreen screen, View view) {
        super(screen, view);
        this.screen = screen;
        // ButterKnife's findRequiredView throws if the id is not in the view, and the description
        // string names the target in that error.
        View findRequiredView = Utils.findRequiredView(view, R.id.scheduleToggle, "method 'onToggleSchedule'");
        this.scheduleToggleView = findRequiredView;
        findRequiredView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return screen.onToggleSchedule(view, motionEvent);
            }
        });
    }

    @Override
    public void unbind() {
        // A null screen means unbind already ran, so a second call fails with an exception instead
        // of clearing twice.
        if (this.screen != null) {
            this.screen = null;
            this.scheduleToggleView.setOnTouchListener((View.OnTouchListener) null);
            this.scheduleToggleView = null;
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
