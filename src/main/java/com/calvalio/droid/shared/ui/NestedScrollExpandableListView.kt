/*
 * An ExpandableListView that takes part in AndroidX nested scrolling as a child, forwarding every
 * NestedScrollingChild call to a NestedScrollingChildHelper bound to this view. The helper holds
 * the enabled flag and the current nested-scrolling parent, so a parent only receives scroll and
 * fling dispatches after startNestedScroll has found one, and until stopNestedScroll clears it.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ExpandableListView

import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper

open class NestedScrollExpandableListView(context: Context, attrs: AttributeSet) : ExpandableListView(context, attrs), NestedScrollingChild {
    /**
     * Created in a field initializer, which runs before the init block, so the helper exists when
     * init turns nested scrolling on.
     */
    private val nestedScrollingHelper = NestedScrollingChildHelper(this)

    init {
        // Goes through the overridden setter below, so the flag is stored in the helper; the
        // helper starts disabled, and while disabled its dispatch calls report nothing consumed.
        isNestedScrollingEnabled = true
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled)
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return nestedScrollingHelper.isNestedScrollingEnabled()
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return nestedScrollingHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll()
    }

    override fun hasNestedScrollingParent(): Boolean {
        return nestedScrollingHelper.hasNestedScrollingParent()
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
    ): Boolean {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?,
    ): Boolean = nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }
}
