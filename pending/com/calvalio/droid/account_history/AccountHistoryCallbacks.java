package com.calvalio.droid.account_history;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

/**
 * Lifecycle calls go to DragListenerDefaults; only onRefresh is specific to this screen.
 */
public final class AccountHistoryCallbacks implements DragToDismissListener {
    public final AccountHistoryScreen screen;

    public AccountHistoryCallbacks(final AccountHistoryScreen screen) {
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
        AccountHistoryScreen.dismiss(this.screen);
    }
    
    @Override
    public void onDestroy() {
        DragListenerDefaults.onDestroy(this);
    }
}
