/*
 * Drag-to-dismiss listener for the search screen. Unlike the other screens' listeners, a dismissal
 * here calls the static SearchScreen.refreshScreen with the held screen. Drag begin, drag end and
 * translation changes only forward to the library defaults.
 */
package com.calvalio.droid.search;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

public final class SearchScreenListener implements DragToDismissListener {
    /**
     * The screen is fixed at construction and passed to refreshScreen on dismissal.
     */
    public final SearchScreen screen;

    public SearchScreenListener(SearchScreen searchScreen) {
        this.screen = searchScreen;
    }

    @Override
    public final void onDismissed() {
        SearchScreen.refreshScreen(screen);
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
