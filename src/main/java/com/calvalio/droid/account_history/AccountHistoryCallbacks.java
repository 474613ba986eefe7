/*
 * Handles drag-to-dismiss events for the account history screen. Drag begin, drag end and
 * translation changes fall through to DragListenerDefaults, and only a finished dismissal has its
 * own action, telling the screen's core to show an empty screen.
 */
package com.calvalio.droid.account_history;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

public final class AccountHistoryCallbacks implements DragToDismissListener {
    public final AccountHistoryScreen screen;

    public AccountHistoryCallbacks(final AccountHistoryScreen screen) {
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
    
    @Override
    public final void onDismissed() {
        this.screen.core.showEmptyScreen();
    }
    
    @Override
    public void onTranslationChanged() {
        DragListenerDefaults.onTranslationChanged(this);
    }
}
