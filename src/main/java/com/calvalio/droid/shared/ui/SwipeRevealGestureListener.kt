/*
 * Watches gestures on a SwipeRevealLayout to record whether it is scrolling, and decides whether
 * its parent may intercept touches. onDown resets both for each new gesture. onScroll measures the
 * distance to the closest edge until that distance first reaches the threshold, and from then on
 * it keeps disallowing parent interception for the rest of the gesture.
 */
package com.calvalio.droid.shared.ui

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Class notes:
 * A real-time gesture recognition and response mechanism, mainly
 * scanning to intercept touched events.
 */
class SwipeRevealGestureListener(private val layout: SwipeRevealLayout) : GestureDetector.SimpleOnGestureListener() {
    private var interceptDisabled = false

    override fun onDown(e: MotionEvent): Boolean {
        layout.isScrolling = false
        interceptDisabled = false
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        layout.isScrolling = true
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        layout.isScrolling = true
        if (layout.parent != null) {
            var disallow = true
            if (!interceptDisabled) {
                // Interception is blocked once the layout is at least minDistanceToDisallowParent
                // from its closest edge. Below that, the parent may still take the gesture.
                disallow = layout.getDistanceToClosestEdge() >= layout.minDistanceToDisallowParent
                if (disallow) {
                    interceptDisabled = true
                }
            }
            layout.parent.requestDisallowInterceptTouchEvent(disallow)
        }
        return false
    }
}
