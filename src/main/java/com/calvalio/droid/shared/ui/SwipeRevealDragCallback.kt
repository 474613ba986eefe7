package com.calvalio.droid.shared.ui

import android.view.View

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import kotlin.math.max
import kotlin.math.min

/**
 * Class notes:
 * Viewdraghelper callback to control the movement of a view, mainly dragging and capturing.
 */
class SwipeRevealDragCallback(private val layout: SwipeRevealLayout) : ViewDragHelper.Callback() {
    /**
     * Returns false so the helper never captures the touched child itself. The main view is
     * captured directly instead, whichever child was touched.
     */
    override fun tryCaptureView(child: View, pointerId: Int): Boolean {
        if (layout.isDragLocked()) return false
        layout.dragHelper.captureChildView(layout.mainView, pointerId)
        return false
    }

    /**
     * Class notes:
     * Constrains the views position during dragging to remain within its appropriate bounds.
     */
    override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
        // Drag edges 1 and 2 are the horizontal ones
        return when (layout.dragEdge) {
            // With edge 1 the main view moves right of its closed position by up to the secondary width.
            1 -> max(min(left, layout.mainCloseRect.left + layout.secondaryView.width), layout.mainCloseRect.left)
            2 -> min(left, layout.mainCloseRect.right)
            else -> child.left
        }
    }

    override fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {
        super.onEdgeDragStarted(edgeFlags, pointerId)
        if (layout.isDragLocked()) return
        // Edge drags capture the main view only when they start on the screen edge opposite the
        // drag edge: the left edge for edge 2, the right for edge 1.
        val edgeStartLeft = layout.dragEdge == 2 && edgeFlags == ViewDragHelper.EDGE_LEFT
        val edgeStartRight = layout.dragEdge == 1 && edgeFlags == ViewDragHelper.EDGE_RIGHT
        if (edgeStartLeft || edgeStartRight) {
            layout.dragHelper.captureChildView(layout.mainView, pointerId)
        }
    }

    override fun onViewPositionChanged(
        changedView: View,
        left: Int,
        top: Int,
        dx: Int,
        dy: Int,
    ) {
        super.onViewPositionChanged(changedView, left, top, dx, dy)
        // In mode 1 the secondary view moves along with the main view
        if (layout.mode == 1) {
            if (layout.dragEdge == 1 || layout.dragEdge == 2) {
                layout.secondaryView.offsetLeftAndRight(dx)
            } else {
                layout.secondaryView.offsetTopAndBottom(dy)
            }
        }
        ViewCompat.postInvalidateOnAnimation(layout)
    }

    override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
        // Velocity is converted to dp before comparison, so the fling threshold does not depend on
        // screen density. A fling decides open or close, and otherwise the halfway pivot does.
        val isSwipedRight = layout.pxToDp(xvel.toInt()) >= layout.minFlingVelocity
        val isSwipedLeft = layout.pxToDp(xvel.toInt()) <= -layout.minFlingVelocity
        val edgeLimit = layout.getHalfwayPivotHorizontal()
        // Other drag edges do not snap on release.
        when (layout.dragEdge) {
            1 -> if (isSwipedRight) {
                layout.open(true)
            } else if (isSwipedLeft) {
                layout.close(true)
            } else {
                if (layout.mainView.left < edgeLimit) {
                    layout.close(true)
                } else {
                    layout.open(true)
                }
            }

            2 -> if (isSwipedRight) {
                layout.close(true)
            } else if (isSwipedLeft) {
                layout.open(true)
            } else {
                if (layout.mainView.right < edgeLimit) {
                    layout.open(true)
                } else {
                    layout.close(true)
                }
            }

            else -> {
            }
        }
    }
}
