/*
 * Drag-to-dismiss listener for ProfileRouteDetailFragment. Begin, end and translation events go
 * unchanged to DragListenerDefaults, while a completed dismissal makes the fragment's core show
 * the empty screen.
 */
package com.calvalio.droid.profile;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

public final class ProfileScreenCallbacks implements DragToDismissListener {
    public final ProfileRouteDetailFragment screen;

    public ProfileScreenCallbacks(ProfileRouteDetailFragment screen) {
        super();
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

    /**
     * This is the one callback with screen-specific behavior, and it reaches the fragment through
     * the public screen field.
     */
    @Override
    public final void onDismissed() {
        this.screen.core.showEmptyScreen();
    }

    @Override
    public void onTranslationChanged() {
        DragListenerDefaults.onTranslationChanged(this);
    }
}
