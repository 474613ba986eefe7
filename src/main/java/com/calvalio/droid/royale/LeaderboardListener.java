/*
 * Drag-to-dismiss listener for the leaderboard screen. A completed dismissal makes the screen's
 * core show the empty screen. Drag begin, drag end and translation updates are delegated unchanged
 * to the library defaults.
 */
package com.calvalio.droid.royale;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

public final class LeaderboardListener implements DragToDismissListener {
    /**
     * The screen is fixed at construction; dismissal goes through its core.
     */
    public final LeaderboardScreen screen;

    public LeaderboardListener(LeaderboardScreen leaderboardScreen) {
        this.screen = leaderboardScreen;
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
