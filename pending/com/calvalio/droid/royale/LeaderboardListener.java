package com.calvalio.droid.royale;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

/**
 * Drag-to-dismiss callbacks for the leaderboard. A completed dismiss closes it; start, end and
 * cancel fall back to the defaults.
 */
public final class LeaderboardListener implements DragToDismissListener {
    public final LeaderboardScreen screen;

    public LeaderboardListener(LeaderboardScreen leaderboardScreen) {
        this.screen = leaderboardScreen;
    }

    @Override
    public final void onDismiss() {
        LeaderboardScreen.dismiss(screen);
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
