package com.calvalio.droid.alternative_trip_plan;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

/**
 * Lifecycle calls go to DragListenerDefaults; only onRefresh is specific to this screen.
 */
public final class AlternativeTripPlanCallbacks implements DragToDismissListener {
    public final AlternativeTripPlanScreen screen;

    public AlternativeTripPlanCallbacks(final AlternativeTripPlanScreen screen) {
        this.screen = screen;
    }
    
    @Override
    public void onResume() {
        DragListenerDefaults.onResume(this);
    }
    
    @Override
    public void onPause() {
        DragListenerDefaults.onPause(this);
    }
    
    /**
     * The refresh gesture of the drag layout dismisses the alternative trip plan screen rather
     * than reloading it.
     */
    @Override
    public final void onRefresh() {
        AlternativeTripPlanScreen.dismiss(this.screen);
    }
    
    @Override
    public void onDestroy() {
        DragListenerDefaults.onDestroy(this);
    }
}
