/*
 * Lays out a two-view swipeable row and moves it between a closed and an open position. onLayout
 * puts every child at the padded origin and records those positions as the closed rects. It
 * derives the open rects by shifting one secondary-view width toward the drag edge. open and close
 * move the views to these rects, either at once or through ViewDragHelper, with computeScroll
 * driving the slide. Touch events go to the drag helper and the gesture detector unless drag is
 * locked or swiping is disabled.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.math.max
import kotlin.math.min

/**
 * A row whose main view (its second child) slides aside to reveal the secondary view (its first
 * child). Drag edge 1 reveals from the left, 2 from the right. In mode 1 the secondary view moves
 * with the main view; in mode 0 it stays under it. [SwipeRevealDragCallback] moves the views and
 * [SwipeRevealGestureListener] decides when the parent may no longer intercept.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    lateinit var mainView: View
    lateinit var secondaryView: View
    val mainOpenRect = Rect()
    val mainCloseRect = Rect()
    private val secondaryOpenRect = Rect()
    private val secondaryCloseRect = Rect()

    var dragEdge = 1
    var mode = 0
    var isScrolling = false
    /** In dp per second. */
    var minFlingVelocity = 300
    var minDistanceToDisallowParent = (10 * resources.displayMetrics.density).toInt()

    private var lockDrag = false
    private var swipeEnabled = true
    private var openAfterLayout = false

    val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1.0f, SwipeRevealDragCallback(this))
    private val gestureDetector = GestureDetectorCompat(context, SwipeRevealGestureListener(this))

    init {
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL)
    }

    /**
     * True only when mainView sits exactly on its open rect and that rect differs from the closed
     * one, so a zero-width secondary view never counts as open.
     */
    val isOpened: Boolean
        get() = ::mainView.isInitialized && mainView.left == mainOpenRect.left && mainView.top == mainOpenRect.top &&
            mainOpenRect.left != mainCloseRect.left

    fun isDragLocked(): Boolean = lockDrag || !swipeEnabled

    fun setLockDrag(lock: Boolean) {
        lockDrag = lock
    }

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    fun pxToDp(px: Int): Int = (px / resources.displayMetrics.density).toInt()

    fun getHalfwayPivotHorizontal(): Int =
        if (dragEdge == 1) mainCloseRect.left + secondaryView.width / 2 else mainCloseRect.right - secondaryView.width / 2

    /**
     * Distance from the main view to the nearer of its closed and fully open positions. With edge
     * 1, a closed left of 0, a secondary width of 200 and mainView.left at 150, this is min(150,
     * 50) = 50.
     */
    fun getDistanceToClosestEdge(): Int = when (dragEdge) {
        1 -> min(mainView.left - mainCloseRect.left, mainCloseRect.left + secondaryView.width - mainView.left)
        2 -> min(mainView.right - (mainCloseRect.right - secondaryView.width), mainCloseRect.right - mainView.right)
        else -> 0
    }

    fun open(animation: Boolean) {
        // Before the first layout there are no rects to move to. The request is therefore kept,
        // and onLayout opens the row without animation.
        if (!::mainView.isInitialized || width == 0) {
            openAfterLayout = true
            return
        }
        moveTo(mainOpenRect, secondaryOpenRect, animation)
    }

    fun close(animation: Boolean) {
        // Clearing the flag cancels an open that is still waiting for layout.
        openAfterLayout = false
        if (!::mainView.isInitialized) return
        moveTo(mainCloseRect, secondaryCloseRect, animation)
    }

    private fun moveTo(main: Rect, secondary: Rect, animation: Boolean) {
        if (animation) {
            // This only starts the slide of mainView; computeScroll keeps it going through
            // continueSettling on every frame.
            dragHelper.smoothSlideViewTo(mainView, main.left, main.top)
        } else {
            // Stops any slide in progress so the helper does not move the view again after this
            // direct layout.
            dragHelper.abort()
            mainView.layout(main.left, main.top, main.right, main.bottom)
            secondaryView.layout(secondary.left, secondary.top, secondary.right, secondary.bottom)
        }
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount >= 2) {
            secondaryView = getChildAt(0)
            mainView = getChildAt(1)
        } else if (childCount == 1) {
            mainView = getChildAt(0)
            // With a single child both names refer to one view, so the open shift equals that
            // view's own width.
            secondaryView = mainView
        }
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isDragLocked()) return super.onInterceptTouchEvent(ev)
        dragHelper.processTouchEvent(ev)
        gestureDetector.onTouchEvent(ev)
        val settling = dragHelper.viewDragState == ViewDragHelper.STATE_SETTLING
        val idleAfterScroll = dragHelper.viewDragState == ViewDragHelper.STATE_IDLE && isScrolling
        // Takes the gesture from the children while a slide settles, or when the helper is idle
        // but isScrolling is set.
        return settling || idleAfterScroll
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isDragLocked()) return super.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming here, so the drag helper sees every
        // event.
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            width = max(width, child.measuredWidth)
            height = max(height, child.measuredHeight)
        }
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val hadViews = ::mainView.isInitialized
        // Read before the children are laid out again, so a row that was open or mid-drag keeps
        // its displacement across a relayout.
        val mainOffset = if (hadViews) mainView.left - mainCloseRect.left else 0
        val secondaryOffset = if (hadViews) secondaryView.left - secondaryCloseRect.left else 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val left = paddingLeft
            val top = paddingTop
            val right = min(left + child.measuredWidth, r - l - paddingRight)
            val bottom = min(top + child.measuredHeight, b - t - paddingBottom)
            // With edge 2 the secondary view is right-aligned, so it is uncovered when the main
            // view moves left.
            if (dragEdge == 2 && child === secondaryView && childCount > 1) {
                child.layout(r - l - paddingRight - child.measuredWidth, top, r - l - paddingRight, bottom)
            } else {
                child.layout(left, top, right, bottom)
            }
        }
        if (!::mainView.isInitialized) return
        if (mode == 1) {
            // The secondary view waits beside the main view and slides in with it.
            val offset = if (dragEdge == 1) -secondaryView.width else secondaryView.width
            secondaryView.offsetLeftAndRight(offset)
        }
        mainCloseRect.set(mainView.left, mainView.top, mainView.right, mainView.bottom)
        secondaryCloseRect.set(secondaryView.left, secondaryView.top, secondaryView.right, secondaryView.bottom)
        // For example, with edge 1 and a secondary width of 200, a closed main left of 0 becomes
        // an open left of 200. In mode 0 the secondary view stays put; in mode 1 it also moves by
        // 200.
        val shift = if (dragEdge == 1) secondaryView.width else -secondaryView.width
        mainOpenRect.set(mainCloseRect.left + shift, mainCloseRect.top, mainCloseRect.right + shift, mainCloseRect.bottom)
        val secondaryShift = if (mode == 1) shift else 0
        secondaryOpenRect.set(
            secondaryCloseRect.left + secondaryShift, secondaryCloseRect.top,
            secondaryCloseRect.right + secondaryShift, secondaryCloseRect.bottom
        )
        if (openAfterLayout) {
            openAfterLayout = false
            moveTo(mainOpenRect, secondaryOpenRect, false)
        } else if (mainOffset != 0 || secondaryOffset != 0) {
            mainView.offsetLeftAndRight(mainOffset)
            // Skipped when both names refer to the same view, so a single child is not shifted
            // twice.
            if (secondaryView !== mainView) secondaryView.offsetLeftAndRight(secondaryOffset)
        }
    }
}
