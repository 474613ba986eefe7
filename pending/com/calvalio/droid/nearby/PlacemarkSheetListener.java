package com.calvalio.droid.nearby;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

/**
 * Bridges drag-to-dismiss callbacks to the placemark action sheet. Only expand has its own
 * behaviour; drag, show and hide use the shared defaults.
 */
public final class PlacemarkSheetListener implements DragToDismissListener {
    public final PlacemarkActionSheetFragment fragment;

    public PlacemarkSheetListener(PlacemarkActionSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void expand() {
        PlacemarkActionSheetFragment.expandSheet(this.fragment);
    }

    @Override
    public void onDrag() {
        DragListenerDefaults.onDrag(this);
    }

    @Override
    public void onShow() {
        DragListenerDefaults.onShow(this);
    }

    @Override
    public void onHide() {
        DragListenerDefaults.onHide(this);
    }

}
