package com.calvalio.droid.profile;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

/**
 * Drag-to-dismiss listener for the user preferences screen; a completed dismiss asks the screen to
 * exit, and the other drag events use the shared defaults.
 */
public final class UserPreferencesScreenCallbacks implements DragToDismissListener {
    public final UserPreferencesScreen screen;

    public UserPreferencesScreenCallbacks(UserPreferencesScreen screen) {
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
        UserPreferencesScreen.requestExit(this.screen);
    }

    @Override
    public void onDragCancelled() {
        DragListenerDefaults.onDragCancelled(this);
    }
}
