package com.calvalio.droid.routedetails;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

/**
 * Drag-to-dismiss callbacks for a route details screen. A completed dismiss navigates back; the
 * drag phases keep the library defaults.
 */
public final class RouteDetailsRefreshListener implements DragToDismissListener {
    public final RouteDetailsScreen screen;

    public RouteDetailsRefreshListener(RouteDetailsScreen routeDetailsScreen) {
        this.screen = routeDetailsScreen;
    }

    @Override
    public final void onDismiss() {
        RouteDetailsScreen.navigateBack(screen);
    }

    @Override
    public void onDragStart() {
        DragListenerDefaults.onDragStart(this);
    }

    @Override
    public void onDragEnd() {
        DragListenerDefaults.onDragEnd(this);
    }

    @Override
    public void onDragCancel() {
        DragListenerDefaults.onDragCancel(this);
    }
}
