/*
 * Turns vertical nested-scroll or direct drag deltas into a damped translation, and optionally a
 * scale, of the container or of chosen child views. On release it decides whether the drag passed
 * the dismiss threshold. Deltas flow through applyDragDelta, which accumulates dragOffset, fires
 * haptic feedback and listener events when the threshold is crossed, and moves views via
 * setTranslationOffset. settle, reached through settleIfIdle, either animates everything back or
 * starts a dismiss sequence that restores the views after 500 ms. Dismiss and overlay views are
 * looked up lazily by id, held weakly, and reused until their id lists are replaced.
 */
package app.dragdismiss

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.os.Handler
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import app.interpolator.EaseOutInterpolator
import app.touch.ViewUtils
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissOverlay
import com.calvalio.droid.shared.util.AccessibilityUtils
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.DimensionUtils
import java.lang.ref.WeakReference

class DragToDismissHandler(
    private val container: ViewGroup,
    context: Context,
    attributes: TypedArray
) {
    /**
     * Read once at construction; while true, onNestedPreScroll, onScrollDelta and settleIfIdle
     * return early.
     */
    private val accessibilityEnabled: Boolean
    private var threshold: Float
    private var listener: DragToDismissListener? = null
    /**
     * Translation each dismiss view had when it was resolved, keyed by view id; drag offsets are
     * added on top of it, and resets return to it.
     */
    private val savedTranslations = mutableMapOf<Int, Float>()
    private var dismissIds = ArrayList<Int>()
    private var dismissViews: List<WeakReference<View>> = emptyList()
    private var overlayIds = ArrayList<Int>()
    private var overlayViews: List<WeakReference<View>> = emptyList()
    private var enabled = true
    private var dragOffset = 0f
    private var dismissing = false
    private var draggingUp = false
    private var draggingDown = false
    private var thresholdReached = false
    /**
     * -1 means no pending id; otherwise ensureDismissViews appends it to dismissIds before the
     * lookup.
     */
    private var pendingId = -1
    /**
     * Stays negative unless attribute index 2 sets it; only a positive value makes updateThreshold
     * derive the threshold from a width.
     */
    private var sizeRatio = -1f
    private var minScale = 1f
    private var dragFactor = 2f
    private var scaleEnabled = true
    private var usePivot = false
    /**
     * Set when a scroll begins or ends; settleIfIdle compares against it to avoid settling while
     * scroll events are still arriving.
     */
    private var lastScrollTime = 0L

    private fun onDragAnimationUpdate(handler: DragToDismissHandler, anim: ValueAnimator) {
        handler.getListener()?.onTranslationChanged()
    }

    private fun resetViewTranslation(view: View, translationY: Float) {
        view.translationY = translationY
        view.scaleY = 1f
        view.scaleX = 1f
    }

    /**
     * The threshold defaults to 70 dp. An index 0 dimension replaces it, and the index 2 ratio is
     * read only when index 0 is absent. The status bar height is added afterwards whenever the
     * context is an Activity.
     */
    init {
        threshold = DimensionUtils.dpToPixelsInt(70, context).toFloat()
        if (attributes.hasValue(0)) {
            threshold = attributes.getDimensionPixelSize(0, 0).toFloat()
        } else if (attributes.hasValue(2)) {
            sizeRatio = attributes.getFloat(2, sizeRatio)
        }
        if (attributes.hasValue(3)) {
            minScale = attributes.getFloat(3, minScale)
            // Pivot moves and scaling happen only when a minimum scale other than 1 is configured.
            usePivot = minScale != 1f
        }
        if (attributes.hasValue(4)) {
            dragFactor = attributes.getFloat(4, dragFactor)
        }
        if (attributes.hasValue(5)) {
            scaleEnabled = attributes.getBoolean(5, true)
        }
        if (context is Activity) {
            threshold += with(ViewUtils) { context.statusBarHeight }.toFloat()
        }
        val accessibilityManager =
            context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityEnabled =
            AccessibilityUtils.hasEnabledAccessibilityService(accessibilityManager)
    }

    fun getListener(): DragToDismissListener? = listener

    fun isEnabled(): Boolean = enabled

    /**
     * Replacing the ids drops the resolved views, so the next scroll resolves them again.
     */
    internal fun setDismissIds(ids: ArrayList<Int>) {
        dismissIds = ids
        dismissViews = emptyList()
    }

    internal fun setPendingId(id: Int) {
        pendingId = id
    }

    internal fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    internal fun setListener2(listener: DragToDismissListener?) {
        this.listener = listener
    }

    internal fun setOverlayIds(ids: ArrayList<Int>) {
        overlayIds = ids
        overlayViews = emptyList()
    }

    /**
     * Accepts only nested scrolls that include the vertical axis.
     */
    fun beginScroll(targetAxis: Int): Boolean {
        lastScrollTime = System.currentTimeMillis()
        return (targetAxis and View.SCROLL_AXIS_VERTICAL) != 0
    }

    fun onNestedPreScroll(dy: Int, consumed: IntArray) {
        if (!enabled || accessibilityEnabled) return
        ensureDismissViews()
        ensureOverlayViews()
        // Consumes only movement opposite to the drag direction, which shrinks dragOffset, so the
        // drag unwinds before the nested child scrolls; consumed[1] reports the vertical delta as
        // taken.
        if ((draggingUp && dy > 0) || (draggingDown && dy < 0)) {
            applyDragDelta(dy.toFloat())
            consumed[1] = dy
        }
    }

    fun endScroll() {
        ensureDismissViews()
        ensureOverlayViews()
        lastScrollTime = System.currentTimeMillis()
    }

    /**
     * Applies raw deltas without the direction check that onNestedPreScroll uses.
     */
    fun onScrollDelta(dy: Int) {
        if (!enabled || accessibilityEnabled) return
        applyDragDelta(dy.toFloat())
    }

    /**
     * Because the offset is cleared first, settle returns immediately without moving any views.
     */
    internal fun resetDragOffset() {
        dragOffset = 0f
        settleIfIdle()
    }

    fun settleIfIdle() {
        if (!enabled || accessibilityEnabled) return
        val now = System.currentTimeMillis()
        // Only settle once no scroll event arrived in the last few milliseconds
        if (now - lastScrollTime > 10L) {
            settle()
        }
    }

    fun onRelease() = settleIfIdle()

    internal fun dragBy(dy: Float) {
        applyDragDelta(dy)
    }

    /**
     * With a ratio of 0.3 and a width of 1080, the threshold becomes 324 px, replacing the value
     * from init, status bar height included.
     */
    internal fun updateThreshold(width: Int) {
        if (sizeRatio > 0f) {
            threshold = sizeRatio * width.toFloat()
        }
    }

    private fun applyDragDelta(dy: Float) {
        // A positive delta cannot start a drag from rest, so a drag from zero begins only with a
        // negative delta.
        if (dy == 0f || (dragOffset == 0f && dy > 0)) return
        dragOffset += dy
        if (dy < 0 && !draggingDown && !draggingUp) {
            draggingUp = true
            // Dragging up pins the pivot to the bottom edge and dragging down pins it to the top,
            // so scaling stays anchored at that edge.
            if (usePivot) container.pivotY = container.height.toFloat()
        } else if (dy > 0 && !draggingUp && !draggingDown) {
            draggingDown = true
            if (usePivot) container.pivotY = 0f
        }
        // Logarithmic damping so the view resists further dragging
        val normalized = Math.log10((Math.abs(dragOffset) / threshold + 1f).toDouble()).toFloat()
        // With threshold 200, dragFactor 2 and dragOffset -200, normalized is log10(2) ≈ 0.301 and
        // offset ≈ 120.4; a downward drag negates it. With minScale 0.8 the scale becomes about
        // 0.94.
        var offset = threshold * normalized * dragFactor
        if (draggingDown) offset = -offset
        setTranslationOffset(offset)
        if (usePivot) {
            val scale = 1f - (1f - minScale) * normalized
            if (scaleEnabled) container.scaleX = scale
            container.scaleY = scale
        }
        // Crossing the threshold fires haptic feedback and onDismissed once per crossing; falling
        // back below it fires onDragEnd, which also hides the overlays.
        if (Math.abs(dragOffset) >= threshold) {
            if (!thresholdReached) {
                thresholdReached = true
                container.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                notifyDismissed()
            }
        } else if (thresholdReached) {
            thresholdReached = false
            notifyDragEnd()
        }
        // Once the offset returns to or past zero against the drag's direction, all drag state is
        // cleared so a new direction can start.
        if ((draggingUp && dragOffset >= 0f) || (draggingDown && dragOffset <= 0f)) {
            dragOffset = 0f
            draggingUp = false
            draggingDown = false
            setTranslationOffset(0f)
            if (scaleEnabled) container.scaleX = 1f
            container.scaleY = 1f
        }
    }

    /**
     * At or past the threshold, the dismiss sequence starts once: views snap back without
     * animation after 500 ms, and a separate 500 ms timer sends onDragEnd and clears dismissing.
     * Below the threshold, views animate back over 200 ms.
     */
    private fun settle() {
        val absDrag = Math.abs(dragOffset)
        if (absDrag == 0f) return
        if (absDrag >= threshold) {
            if (!dismissing) {
                dismissing = true
                notifyDragBegin()
                resetState(false, 500L)
                resetAfterDelay(500L)
                hideOverlays()
                AnalyticUtility.incrementDragToDismiss(container.context)
            }
        } else {
            resetState(true, 0L)
        }
    }

    private fun resetAfterDelay(delayMs: Long) {
        val handler = this
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        Handler().postDelayed({ finishDelayedReset(handler) }, delayMs)
    }

    private fun finishDelayedReset(handler: DragToDismissHandler) {
        handler.notifyDragEnd()
        handler.dismissing = false
    }

    private fun notifyDragBegin() {
        listener?.onDragBegin()
        (container as? DragToDismissListener)?.onDragBegin()
    }

    private fun notifyDragEnd() {
        listener?.onDragEnd()
        (container as? DragToDismissListener)?.onDragEnd()
        hideOverlays()
    }

    /**
     * The listener and the container, if it implements the listener interface, both receive
     * onDismissed; overlays are then shown.
     */
    private fun notifyDismissed() {
        listener?.onDismissed()
        (container as? DragToDismissListener)?.onDismissed()
        showOverlays()
    }

    private fun ensureDismissViews() {
        // Resolves the views only once. If the lookup finds nothing, the cache stays empty and the
        // lookup is retried on the next call. The pending id is added to the same list object that
        // was passed to setDismissIds.
        if (dismissIds.isEmpty() || dismissViews.isNotEmpty()) return
        val id = pendingId
        if (id != -1 && !dismissIds.contains(id)) {
            dismissIds.add(pendingId)
        }
        collectDismissViews()
    }

    private fun ensureOverlayViews() {
        if (overlayIds.isEmpty() || overlayViews.isNotEmpty()) return
        collectOverlayViews()
    }

    private fun collectDismissViews() {
        dismissViews = with(ViewUtils) { container.findViewsByIds(dismissIds) }.map {
            savedTranslations[it.id] = it.translationY
            WeakReference(it)
        }
    }

    private fun collectOverlayViews() {
        overlayViews = with(ViewUtils) { container.findViewsByIds(overlayIds) }.map { WeakReference(it) }
    }

    fun setTranslationOffset(translation: Float) {
        // Without dismiss views the container itself moves; views whose references have been
        // cleared are skipped.
        if (dismissViews.isEmpty()) {
            container.translationY = translation
        } else {
            dismissViews.forEach { ref ->
                val view = ref.get() ?: return@forEach
                view.translationY = (savedTranslations[view.id] ?: 0f) + translation
            }
        }
        listener?.onTranslationChanged()
    }

    /**
     * DragToDismissOverlay views handle their own hiding; others fade to alpha 0 over 200 ms but
     * keep their visibility.
     */
    fun hideOverlays() {
        overlayViews.forEach { ref ->
            val view = ref.get() ?: return@forEach
            if (view is DragToDismissOverlay) {
                view.hideOverlay()
                return@forEach
            }
            view.animate().alpha(0f).setDuration(200).start()
        }
    }

    private fun showOverlays() {
        overlayViews.forEach { ref ->
            val view = ref.get() ?: return@forEach
            if (view is DragToDismissOverlay) {
                view.showOverlay()
                return@forEach
            }
            // Starting from alpha 0 makes the 70 ms fade-in begin from fully transparent, even if
            // the view was hidden.
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(70).start()
        }
    }

    /**
     * Each dismiss view returns to its saved base translation rather than to 0.
     */
    fun animateDismissViews(duration: Long, delay: Long) {
        if (dismissViews.isEmpty()) {
            animateViewTranslation(container, duration, delay)
            return
        }
        for (ref in dismissViews) {
            val view = ref.get() ?: continue
            val translation = savedTranslations[view.id] ?: 0f
            animateViewTranslation(view, duration, delay, translation)
        }
    }

    fun animateViewTranslation(
        view: View,
        duration: Long,
        delay: Long,
        translationY: Float = 0f
    ) {
        // The update listener reports every frame through onTranslationChanged; setListener(null)
        // clears any listener left on the view's animator.
        if (duration > 0L) {
            val handler = this
            val anim = view.animate().setStartDelay(delay).translationY(translationY).scaleY(1f)
                .setUpdateListener { anim -> onDragAnimationUpdate(handler, anim) }
                .setDuration(duration).setInterpolator(EaseOutInterpolator()).setListener(null)
            if (scaleEnabled) anim.scaleX(1f)
            anim.start()
        } else {
            // With zero duration, the view snaps to its target translation and scale 1 after the
            // delay, posted on the calling thread's Looper.
            Handler().postDelayed({ resetViewTranslation(view, translationY) }, delay)
        }
    }

    /**
     * Drag fields are cleared at once, even when the views only move after the delay.
     */
    fun resetState(animate: Boolean = true, delay: Long = 0L) {
        val duration = if (animate) 200L else 0L
        animateDismissViews(duration, delay)
        dragOffset = 0f
        draggingUp = false
        draggingDown = false
        thresholdReached = false
    }
}
