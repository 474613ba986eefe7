package com.calvalio.droid.profile;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

/**
 * Drag-to-dismiss listener for a profile route detail screen; only a completed dismiss is specific
 * to this screen, and the other drag events use the shared defaults.
 */
public final class ProfileScreenCallbacks implements DragToDismissListener {
    public final ProfileRouteDetailFragment screen;

    public ProfileScreenCallbacks(ProfileRouteDetailFragment screen) {
        super();
        this.screen = screen;
    }

    @Override
    public void onDragStarted() {
        DragListenerDefaults.onDragStarted(this);
    }

    @Override
    public void onDragReleased() {
        DragListenerDefaults.onDragReleased(this);
    }

    @Override
    public final void onDismiss() {
        ProfileRouteDetailFragment.dismiss(this.screen);
    }

    @Override
    public void onDragCancelled() {
        DragListenerDefaults.onDragCancelled(this);
    }
}
