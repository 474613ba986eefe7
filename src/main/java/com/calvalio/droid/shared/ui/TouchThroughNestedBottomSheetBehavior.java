/*
 * A bottom-sheet behavior that lets touches through inside a vertical band and ignores input until
 * its first layout. onTouchEvent declines events whose y lies strictly between topOffset and
 * bottomOffset. It passes other events to the superclass and reports any exception as unhandled.
 * Interception stays off until onLayoutChild has completed once, as the layoutDone flag records.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class TouchThroughNestedBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    private int topOffset;
    private int bottomOffset;
    private boolean layoutDone = false;

    public TouchThroughNestedBottomSheetBehavior() {
    }

    public TouchThroughNestedBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both bounds are exclusive and y is truncated toward zero. For example, with top 100 and
     * bottom 300, y 100.9 becomes 100 and is handled, while y 150 is passed through.
     */
    private boolean isTouchInRange(MotionEvent event) {
        int y = (int)event.getY();
        return topOffset < y && y < bottomOffset;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (isTouchInRange(event)) {
            return false;
        }

        // Any exception from the superclass is swallowed and the event is reported unhandled
        // rather than crashing the touch dispatch.
        try {
            return super.onTouchEvent(parent, child, event);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Returns false until onLayoutChild has completed at least once.
        if (!layoutDone) {
            return false;
        }

        return super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        boolean layout = super.onLayoutChild(parent, child, layoutDirection);
        // The flag is set only after super.onLayoutChild returns, so events during that call still
        // see false.
        layoutDone = true;
        return layout;
    }
}
