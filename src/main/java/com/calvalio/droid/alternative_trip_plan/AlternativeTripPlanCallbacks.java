/*
 * Reacts to drag-to-dismiss gestures on the alternative trip plan screen. Drag begin, drag end and
 * translation changes use the default handling in DragListenerDefaults, and once the screen is
 * dismissed its core is told to show an empty screen.
 */
package com.calvalio.droid.alternative_trip_plan;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

public final class AlternativeTripPlanCallbacks implements DragToDismissListener {
    public final AlternativeTripPlanScreen screen;

    public AlternativeTripPlanCallbacks(final AlternativeTripPlanScreen screen) {
        this.screen = screen;
    }
    
    @Override
    public void onDragBegin() {
        DragListenerDefaults.onDragBegin(this);
    }
    
    @Override
    public void onDragEnd() {
        DragListenerDefaults.onDragEnd(this);
    }
    
    @Override
    public final void onDismissed() {
        this.screen.core.showEmptyScreen();
    }
    
    @Override
    public void onTranslationChanged() {
        DragListenerDefaults.onTranslationChanged(this);
    }
}
