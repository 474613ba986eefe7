package com.calvalio.droid.alert;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

/**
 * Lifecycle calls go to DragListenerDefaults; only onRefresh is specific to this screen.
 */
public final class ServiceAlertsCallbacks implements DragToDismissListener {
    public final ServiceAlertsScreen screen;

    public ServiceAlertsCallbacks(final ServiceAlertsScreen screen) {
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
     * The refresh gesture of the drag layout dismisses the screen rather than reloading it.
     */
    @Override
    public final void onRefresh() {
        ServiceAlertsScreen.dismiss(this.screen);
    }
    
    @Override
    public void onDestroy() {
        DragListenerDefaults.onDestroy(this);
    }
}
