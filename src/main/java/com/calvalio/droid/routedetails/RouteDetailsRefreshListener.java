/*
 * Drag-to-dismiss listener for a route details screen. When a drag dismisses the screen, it tells
 * the screen's core to show the empty screen. The drag begin, drag end and translation callbacks
 * only pass through to the library defaults.
 */
package com.calvalio.droid.routedetails;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

public final class RouteDetailsRefreshListener implements DragToDismissListener {
    /**
     * The screen is fixed at construction; onDismissed reaches its core.
     */
    public final RouteDetailsScreen screen;

    public RouteDetailsRefreshListener(RouteDetailsScreen routeDetailsScreen) {
        this.screen = routeDetailsScreen;
    }

    @Override
    public final void onDismissed() {
        screen.core.showEmptyScreen();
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
    public void onTranslationChanged() {
        DragListenerDefaults.onTranslationChanged(this);
    }
}
