/*
 * Turns a view's raw touch events into tap and drag callbacks on a GestureListener. attach
 * installs one instance as both the touch and the click listener of a view. onTouch records where
 * and when a press began, reports drags once movement passes the threshold, and on release asks
 * handleTap whether the press was short and still enough to be a tap. When accessibility touch
 * exploration is on, taps arrive through onClick instead, which gives handleTap zero movement and
 * a fresh time. The fields hold the current gesture's state and are shared by both entry points.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

public class ClickDetector implements View.OnTouchListener, View.OnClickListener {
    /**
     * Movement limit in the pixel units of MotionEvent.getX/getY; beyond it the gesture counts as
     * a drag.
     */
    private static final float MAX_MOVE = 5;
    /**
     * Longest press, in milliseconds, still reported as a tap.
     */
    private static final long MAX_DELAY = 400;
    private GestureListener listener;
    /**
     * 0 while idle and 1 once a drag has started; onStateChanged fires only when this value
     * changes.
     */
    private int state = 0;

    private long lastDownTime;
    private float currentX;
    private float currentY;
    private float downX;
    private float downY;
    private float deltaX;
    private float deltaY;

    private ClickDetector(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * True when touch exploration is off or there is no context, meaning taps are read from raw
     * touches. onClick and the ACTION_UP branch test this with opposite outcomes, so only one of
     * them reports a given tap.
     */
    private boolean shouldHandleClick(View v) {
        Context ctx = v.getContext();
        boolean isAccessibilityTouchExplorationEnabled = false;

        if (ctx != null) {
            AccessibilityManager am = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);

            if (am.isEnabled() && am.isTouchExplorationEnabled()) {
                isAccessibilityTouchExplorationEnabled = true;
            }
        }

        return !isAccessibilityTouchExplorationEnabled;
    }

    private void handleTap(View v) {
        long downTime = System.currentTimeMillis() - lastDownTime;

        // Example: a press at (100,100) released at (103,98) after 200 ms gives deltas 3 and -2,
        // both under 5, so onClick fires. The same release after 450 ms does not.
        if (downTime < MAX_DELAY && Math.abs(deltaX) < MAX_MOVE && Math.abs(deltaY) < MAX_MOVE) {
            listener.onClick(v);
        }

        // Resetting to 0 makes any later call without a new press see a huge elapsed time, so it
        // reports nothing.
        lastDownTime = 0;
    }

    public static void attach(GestureListener listener, View which) {
        ClickDetector clickDetector = new ClickDetector(listener);
        which.setOnTouchListener(clickDetector);
        which.setOnClickListener(clickDetector);
    }

    @Override
    public void onClick(View v) {
        if (shouldHandleClick(v)) {
            return;
        }

        deltaX = deltaY = 0;
        lastDownTime = System.currentTimeMillis();
        handleTap(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                currentY = event.getY();
                deltaX = downX - currentX;
                deltaY = downY - currentY;

                if (Math.abs(deltaY) > MAX_MOVE || Math.abs(deltaX) > MAX_MOVE) {
                    if (state != 1) {
                        state = 1;
                        listener.onStateChanged(1);
                    }

                    listener.onDrag(downX, currentX, downY, currentY, deltaX, deltaY);
                    downX = event.getX() + deltaX;
                    downY = event.getY() + deltaY;
                }
                break;
            case MotionEvent.ACTION_UP:
                currentX = event.getX();
                currentY = event.getY();
                deltaX = currentX - downX;
                deltaY = currentY - downY;

                if (shouldHandleClick(v)) {
                    handleTap(v);
                }

                if (state == 1) {
                    state = 0;
                    listener.onStateChanged(0);
                }
                break;
        }
        // Returning false lets the view run its own handling, which is what calls performClick and
        // so onClick.
        return false;
    }

    public interface GestureListener {
        void onStateChanged(int state);

        void onClick(final View v);

        void onDrag(float downX, float currentX, float downY, float currentY, float deltaX, float deltaY);
    }
}
