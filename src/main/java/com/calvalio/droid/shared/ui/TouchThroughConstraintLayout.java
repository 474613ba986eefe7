/*
 * A ConstraintLayout that never consumes a touch itself, so touches its children don't take move
 * on to views beneath it in the parent.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class TouchThroughConstraintLayout extends ConstraintLayout {
    public TouchThroughConstraintLayout(Context context) {
        super(context);
    }

    public TouchThroughConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is false even when the layout is clickable, so it never becomes the target of a
        // gesture.
        return false;
    }
}
