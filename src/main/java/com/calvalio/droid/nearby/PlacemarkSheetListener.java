/*
 * Relays drag-to-dismiss callbacks for a placemark action sheet. A finished dismiss gesture calls
 * the fragment's static expandSheet with the held fragment. Translation, drag-begin and drag-end
 * callbacks go to the shared handling in DragListenerDefaults.
 */
package com.calvalio.droid.nearby;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

public final class PlacemarkSheetListener implements DragToDismissListener {
    public final PlacemarkActionSheetFragment fragment;

    public PlacemarkSheetListener(PlacemarkActionSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismissed() {
        // The sheet is expanded through a static helper, so the listener only needs to hold the
        // fragment reference.
        PlacemarkActionSheetFragment.expandSheet(this.fragment);
    }

    @Override
    public void onTranslationChanged() {
        DragListenerDefaults.onTranslationChanged(this);
    }

    @Override
    public void onDragBegin() {
        DragListenerDefaults.onDragBegin(this);
    }

    @Override
    public void onDragEnd() {
        DragListenerDefaults.onDragEnd(this);
    }

}
