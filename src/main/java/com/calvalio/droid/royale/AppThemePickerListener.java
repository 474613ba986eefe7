/*
 * Drag-to-dismiss listener for the theme picker screen. When a drag dismisses the picker, it asks
 * the screen's core to show the empty screen. Drag begin, drag end and translation changes fall
 * through to the library's default handlers.
 */
package com.calvalio.droid.royale;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

public final class AppThemePickerListener implements DragToDismissListener {
    /**
     * The screen is fixed at construction; its core handles the dismissal.
     */
    public final AppThemePickerScreen themePickerScreen;

    public AppThemePickerListener(AppThemePickerScreen screen) {
        this.themePickerScreen = screen;
    }

    @Override
    public final void onDismissed() {
        themePickerScreen.core.showEmptyScreen();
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
