/*
 * A RelativeLayout that never handles touches itself, so anything its children don't take goes on
 * to views beneath it.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchThroughRelativeLayout extends RelativeLayout {
    public TouchThroughRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
