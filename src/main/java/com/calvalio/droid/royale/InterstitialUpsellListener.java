/*
 * Drag-to-dismiss listener for the interstitial upsell screen. Once a drag dismisses it, the
 * listener asks the screen's core to show the empty screen. The other three drag callbacks only
 * forward to the library's default behaviour.
 */
package com.calvalio.droid.royale;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

public final class InterstitialUpsellListener implements DragToDismissListener {
    /**
     * The screen is set once in the constructor; onDismissed reaches its core.
     */
    public final InterstitialUpsellScreen screen;

    public InterstitialUpsellListener(InterstitialUpsellScreen interstitialUpsellScreen) {
        this.screen = interstitialUpsellScreen;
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
