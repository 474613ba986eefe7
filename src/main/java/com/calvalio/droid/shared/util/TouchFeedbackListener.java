/*
 * Turns taps and long presses on a view into click and long-click calls, flashing the pressed
 * state briefly on a tap.
 */
package com.calvalio.droid.shared.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TouchFeedbackListener implements GestureDetector.OnGestureListener {
    private View view;

    public TouchFeedbackListener(View view) {
        this.view = view;
    }

    private void clearPressed() {
        view.setPressed(false);

    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true here lets GestureDetector go on to report taps, long presses and flings
        // for this gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        view.callOnClick();
        view.setPressed(true);
        // The pressed highlight is posted to clear 100 ms later, after the click has already run.
        view.postDelayed(this::clearPressed, 100);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        view.setPressed(true);
        view.performLongClick();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }
}
