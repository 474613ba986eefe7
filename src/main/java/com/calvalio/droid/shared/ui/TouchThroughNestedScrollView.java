/*
 * A NestedScrollView that leaves touches above a set y line unhandled and always reports nested
 * scrolling as enabled. Events below the line go to the normal scroll handling, and exceptions
 * from it are swallowed.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class TouchThroughNestedScrollView extends NestedScrollView {
    private int topOffsetToIgnore;

    public TouchThroughNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // For example, with an offset of 200, y 150.7 truncates to 150 and is left unhandled,
        // while y 200 scrolls.
        if ((int)ev.getY() < topOffsetToIgnore) {
            return false;
        }

        // An exception from the superclass turns into an unhandled event.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception ignored) {
            return false;
        }
    }

    public void setTopOffsetToIgnore(int y) {
        this.topOffsetToIgnore = y;
    }

    /**
     * This returns true no matter what setNestedScrollingEnabled was given.
     */
    @Override
    public boolean isNestedScrollingEnabled() {
        return true;
    }
}
