/*
 * Hosts a ConstraintLayout that feeds direct touch drags and nested-scroll events from its
 * children into a DragToDismissHandler. It can also add a DragToDismissOverlay pinned near its top
 * edge. Construction reads two styled attribute sets: one configures the handler, and the other
 * sizes and styles the overlay, which is added on the first layout with a nonzero size and then
 * hidden. A direct touch only starts a drag when ACTION_DOWN lands inside one of the touchable
 * views, whose lookup is cached as weak references and rebuilt on a changed layout. Scrolls from
 * scrollable children reach the handler through the nested-scroll callbacks instead.
 */
package com.calvalio.droid.shared.ui.dragtodismisslayout

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.NestedScrollingParent
import androidx.core.view.ViewCompat
import app.dragdismiss.DragToDismissHandler
import app.dragdismiss.DragToDismissListener
import app.touch.ViewUtils.findScrollableView
import app.touch.ViewUtils.findViewsByIds
import app.touch.ViewUtils.statusBarHeight
import app.touch.ViewUtils.topOffset
import app.touch.ViewUtils.hasScrollableDescendant
import app.touch.ViewUtils.isTouchInside
import com.calvalio.CAL.R
import java.lang.ref.WeakReference

class DragToDismissConstraintLayout(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs), DragToDismissListener, NestedScrollingParent {

    /**
     * Receives every drag, scroll and enable call made by this layout; it is created once in init
     * from the DragToDismissLayout attributes.
     */
    private lateinit var engine: DragToDismissHandler
    /**
     * Stays null when index 1 of the overlay attributes is true, and then every overlay call below
     * does nothing.
     */
    private var overlay: DragToDismissOverlay? = null
    private var dragHandleView: View? = null
    private var hasDragHandle = false
    /**
     * Offset in pixels used to place the overlay; init adds the status bar height to the attribute
     * value when the context is an Activity.
     */
    var overlayPadding = 0
    var hideOverlayWhenDismissed = false
    /**
     * Starts true, so the drag-handle shortcut in onTouchEvent is skipped until the first
     * ACTION_DOWN sets this flag.
     */
    private var isDragging = true
    /**
     * -1f means no drag is in progress, and ACTION_MOVE ignores events while it holds.
     */
    private var lastTouchY = -1f
    private var touchableViews: List<WeakReference<View>> = emptyList()
    var touchableViewsIds: ArrayList<Int> = ArrayList()
        set(value) {
            field = value
            // Clearing the cache makes ensureTouchableViews rebuild it, but only on the next
            // layout pass whose bounds changed.
            touchableViews = emptyList()
        }

    init {
        val layoutAttrs = context.obtainStyledAttributes(attrs, R.styleable.DragToDismissLayout, 0, 0)
        engine = DragToDismissHandler(this, context, layoutAttrs)
        // The handler must read the array before this point, because a recycled TypedArray may not
        // be used.
        layoutAttrs.recycle()

        val innerAttrs = context.obtainStyledAttributes(attrs, R.styleable.DragToDismissOverlay, 0, 0)
        if (innerAttrs.hasValue(2)) {
            overlayPadding = innerAttrs.getDimension(2, 0f).toInt()
        }

        val activity = context as? Activity
        if (activity != null) {
            overlayPadding += activity.statusBarHeight
        }

        // The overlay is built when index 1 is absent or false.
        if (!innerAttrs.hasValue(1) || !innerAttrs.getBoolean(
                1,
                false
            )
        ) {
            overlay = DragToDismissOverlay(context, innerAttrs)
            // Recycled only after the overlay constructor has applied it, since that constructor
            // reads the same array.
            innerAttrs.recycle()

            // Generate the view id.
            val id = ViewCompat.generateViewId()
            overlay?.id = id
            engine.setPendingId(id)
            if (activity != null) {
                val paddingStatusBar = activity.topOffset
                val observer: ViewTreeObserver = viewTreeObserver
                observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Waits for a layout with a real size because the margin below depends on
                        // height; the listener removes itself, so the overlay is added only once.
                        if (measuredWidth > 0 && measuredHeight > 0) {
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                            overlay?.let {
                                val set = ConstraintSet()
                                set.clone(this@DragToDismissConstraintLayout)

                                addView(it)
                                // The bottom margin puts the overlay's bottom edge at
                                // overlayPadding - 2 from the top: with height 2000 and
                                // overlayPadding 100 the margin is 1902, so the edge sits at y 98,
                                // and the height is topOffset + 100.
                                set.connect(
                                    it.id,
                                    ConstraintSet.BOTTOM,
                                    ConstraintSet.PARENT_ID,
                                    ConstraintSet.BOTTOM,
                                    this@DragToDismissConstraintLayout.height - overlayPadding + 2
                                )
                                set.connect(it.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
                                set.connect(it.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
                                set.constrainHeight(it.id, paddingStatusBar + overlayPadding)
                                set.applyTo(this@DragToDismissConstraintLayout)
                                // Hidden right after placement; showOverlay makes it visible
                                // again.
                                it.visibility = View.GONE
                            }
                        }
                    }
                })
            }
        } else {
            innerAttrs.recycle()
        }
    }

    private fun refreshTouchableViews() {
        touchableViews = this.findViewsByIds(touchableViewsIds).map { WeakReference(it) }
    }

    private fun ensureTouchableViews() {
        if (touchableViewsIds.isNotEmpty() && touchableViews.isEmpty()) {
            refreshTouchableViews()
        }
    }

    /**
     * References already cleared are skipped, and an empty cache always yields false.
     */
    private fun isTouchInTouchableViews(event: MotionEvent?): Boolean =
        touchableViews
            .mapNotNull { it.get() }
            .map { it.isTouchInside(event) }
            .any { it }

    fun isTouchOnDragHandle(event: MotionEvent?): Boolean {
        val view = dragHandleView
        return view != null && view.isTouchInside(event)
    }

    fun beginDrag() {
        engine.endScroll()
    }

    fun endDrag() {
        engine.onRelease()
    }

    fun dragBy(yOffset: Float) {
        engine.dragBy(yOffset)
    }

    fun resetDrag() {
        engine.resetDragOffset()
        hideOverlay()
    }

    /**
     * Changes only the bottom margin, so with height 2000 and padding 150 the margin becomes 1850.
     * The padding is stored even when there is no overlay.
     */
    fun updateOverlayPosition(padding: Int) {
        overlayPadding = padding
        overlay?.let {
            val targetHeight = height - padding
            val set = ConstraintSet()
            set.clone(this)
            set.setMargin(it.id, ConstraintSet.BOTTOM, targetHeight)
            set.applyTo(this)
        }
    }

    fun hideOverlay() {
        overlay?.hideOverlay()
    }

    fun showOverlay() {
        overlay?.showOverlay()
    }

    /**
     * Does nothing unless hideOverlayWhenDismissed is set; then it hides this overlay and asks the
     * handler to hide its overlays.
     */
    override fun onDismissed() {
        if (hideOverlayWhenDismissed) {
            overlay?.hideOverlay()
            engine.hideOverlays()
        }
    }

    val dragToDismissEnabled: Boolean
        get() = engine.isEnabled()

    /**
     * Sets whether drag-to-dismiss is enabled
     *
     * @param enabled true or false
     */
    fun setIsDragToDismissEnabled(enabled: Boolean) {
        engine.setEnabled(enabled)
    }


    fun setListener(listener: DragToDismissListener) {
        engine.setListener2(listener)
    }

    /**
     * Sets the message title to show when showing the overlay
     * @param titleId the string resource id
     */
    fun setTitle(titleId: Int) {
        overlay?.setTitle(titleId)
    }

    /**
     * Sets the color of the message title shown when showing the overlay
     * @param color the color
     */
    fun setTitleColor(color: Int) {
        overlay?.setTitleColor(color)
    }

    /**
     * Sets the bottom margin of the message title shown when showing the overlay
     * @param margin the margin
     */
    fun setTitleMargin(margin: Int) {
        overlay?.setTitleMargin(margin)
    }

    /**
     * Changes the view that will be moved when a drag is detected
     * @param idsViewToMove array of all the views ids that should move
     */
    fun setupMovableViewIds(idsViewToMove: ArrayList<Int>) {
        engine.setDismissIds(idsViewToMove)
    }

    /**
     * Changes the views in which a touch can start a drag
     * @param idsViewToTouch array of all the touchable views ids
     */
    fun setupTouchableViewIds(idsViewToTouch: ArrayList<Int>) {
        touchableViewsIds = idsViewToTouch
    }

    /**
     * Specifies which views to use as a custom overlay
     *
     * @param customOverlayViewsIds array of the ids that specifies the overlay views and layout
     */
    fun setupCustomOverlayViewIds(customOverlayViewsIds: ArrayList<Int>) {
        engine.setOverlayIds(customOverlayViewsIds)
    }

    override fun getNestedScrollAxes(): Int = 0

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // Only changed layouts refresh the drag handle and the touchable-view cache, so ids set
        // later take effect after the next size or position change.
        if (changed) {
            hasDragHandle = this.hasScrollableDescendant()
            if (hasDragHandle) {
                dragHandleView = this.findScrollableView()
            }
            ensureTouchableViews()
        }
    }

    override fun onNestedPreScroll(
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray
    ) {
        // Horizontal deltas are dropped; the consumed array lets the handler claim part of a
        // child's vertical pre-scroll.
        engine.onNestedPreScroll(dy, consumed)
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int
    ) {
        // Only the vertical distance the child could not scroll reaches the handler.
        engine.onScrollDelta(dyUnconsumed)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The handler's threshold is recalculated from every new height.
        engine.updateThreshold(h)
    }

    override fun onNestedFling(
        target: View,
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {
        // Flings are never consumed here, so children keep their own fling handling.
        return false
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        // The handler decides from the axes whether this layout joins the scroll; if it returns
        // false, the other nested callbacks are not sent.
        return engine.beginScroll(nestedScrollAxes)
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        // No-op.
    }

    override fun onStopNestedScroll(child: View) {
        engine.settleIfIdle()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A touch on the scrollable drag handle while no drag is active gets plain
        // ConstraintLayout handling.
        if (hasDragHandle && isTouchOnDragHandle(event) && !isDragging) {
            return super.onTouchEvent(event)
        }

        if (event == null) {
            return super.onTouchEvent(event)
        }

        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Returning true only for touches inside a touchable view lets this layout receive
                // the rest of that gesture; every other touch is declined.
                isDragging = isTouchInTouchableViews(event)
                if (isDragging) {
                    lastTouchY = event.rawY
                    beginDrag()
                    true
                } else {
                    false
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (isDragging && lastTouchY != -1f) {
                    val dy = event.rawY - lastTouchY
                    // The sign is flipped: a finger moving down from rawY 500 to 530 calls
                    // dragBy(-30f). Screen coordinates keep the delta stable while the dragged
                    // views move.
                    dragBy(-dy)
                    lastTouchY = event.rawY
                    true
                } else {
                    false
                }
            }

            else -> {
                // UP, CANCEL and every other action end up here; without an active drag the event
                // is declined.
                if (!isDragging) return false

                // Finish a drag that is still in progress.
                if (lastTouchY != -1f) {
                    endDrag()
                    lastTouchY = -1f
                }
                return super.onTouchEvent(event)
            }
        }
    }
}
