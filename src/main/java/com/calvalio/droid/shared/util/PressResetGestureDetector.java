/*
 * A GestureDetector that clears a view's pressed state when a touch ends or is cancelled. It then
 * passes the event to normal gesture detection, so the press highlight does not stick.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class PressResetGestureDetector extends GestureDetector {
    /**
     * Only the single-argument constructor sets this. onTouchEvent uses it on every UP and CANCEL
     * event.
     */
    private View view;

    public PressResetGestureDetector(View view) {
        // The listener is built for the same view, and the view is stored after delegating,
        // because the call to this(...) must come first.
        this(view.getContext(), new TouchFeedbackListener(view));
        this.view = view;
    }

    public PressResetGestureDetector(Context context, OnGestureListener listener) {
        super(context, listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pressed state is reset before super handles the event, so the view is unpressed by
        // the time any gesture callback runs.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setPressed(false);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            view.setPressed(false);
        }
        return super.onTouchEvent(ev);
    }
}
