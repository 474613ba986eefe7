/*
 * Drag-to-dismiss listener for the upsell screen. On dismissal it asks the screen's core to show
 * the empty screen. Drag begin, drag end and translation callbacks only call the library's default
 * implementations.
 */
package com.calvalio.droid.royale;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

public final class UpsellScreenListener implements DragToDismissListener {
    /**
     * The screen is set once in the constructor; its core handles the dismissal.
     */
    public final UpsellScreen upsellScreen;

    public UpsellScreenListener(UpsellScreen screen) {
        this.upsellScreen = screen;
    }

    @Override
    public final void onDismissed() {
        upsellScreen.core.showEmptyScreen();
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
