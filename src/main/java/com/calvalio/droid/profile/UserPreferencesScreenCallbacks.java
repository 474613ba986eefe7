/*
 * Drag-to-dismiss listener for UserPreferencesScreen. Begin, end and translation events are
 * delegated to DragListenerDefaults, and a finished dismissal makes the screen's core show the
 * empty screen.
 */
package com.calvalio.droid.profile;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

public final class UserPreferencesScreenCallbacks implements DragToDismissListener {
    public final UserPreferencesScreen screen;

    public UserPreferencesScreenCallbacks(UserPreferencesScreen screen) {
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
     * This is the one override that acts on the screen itself rather than on the shared defaults.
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
