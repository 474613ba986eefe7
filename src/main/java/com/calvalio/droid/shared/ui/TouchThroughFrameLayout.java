/*
 * A FrameLayout that never handles touches itself, leaving them to its children or to views
 * beneath it.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchThroughFrameLayout extends FrameLayout {
    public TouchThroughFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // False for every event, including ACTION_DOWN, so no later events of the gesture are
        // delivered here.
        return false;
    }
}
