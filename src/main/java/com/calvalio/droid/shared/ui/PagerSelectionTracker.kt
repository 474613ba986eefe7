/*
 * Tracks a ViewPager's selected page and the direction of each scroll, and turns the pager's raw
 * callbacks into PageChangeCallback events. It registers itself on construction. Each new drag and
 * each return to idle clears the stored offset and position. onPageScrolled compares each offset
 * with the one before it to find the direction, a pending target page and a direction-relative
 * offset. settledPage is the page a gesture starts from, and it moves only when the pager goes
 * idle or a scroll crosses into a new position.
 */
package com.calvalio.droid.shared.ui

import androidx.viewpager.widget.ViewPager

import com.calvalio.droid.shared.util.ScrollPagingDirection

class PagerSelectionTracker(
    private val pager: ViewPager,
    private val listener: PageChangeCallback,
) : ViewPager.OnPageChangeListener {
    var selectedPage = 0
        private set
    var settledPage = 0
        private set
    // -1 until the pager reports its first scroll state
    private var scrollState = -1
    private var currentDirection = ScrollPagingDirection.NONE
    private var previousDirection = ScrollPagingDirection.NONE
    private var pendingPage: Int? = null
    private var lastOffset: Float? = null
    private var lastPosition: Int? = null
    private var scrolling = false
    private var settling = false

    init {
        register()
    }

    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
        when (state) {
            ViewPager.SCROLL_STATE_IDLE -> {
                lastOffset = null
                lastPosition = null
                settledPage = selectedPage
                previousDirection = ScrollPagingDirection.NONE
                settling = false
            }
            ViewPager.SCROLL_STATE_DRAGGING -> {
                lastOffset = null
                lastPosition = null
            }
        }
        listener.onScrollStateChanged(state)
    }

    override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
        // currentDirection here still holds the previous call's direction. Moving back, the pager
        // reports the page to the left, so adding 1 keeps the page being left: dragging back from
        // page 3 reports position 2, which shifts to 3.
        val shiftedPosition = position + if (currentDirection == ScrollPagingDirection.PREVIOUS) 1 else 0
        // Offsets below 0.001 count as resting exactly on a page and are skipped entirely, so no
        // direction or offset event is sent for them.
        if (offset < 0.001f) return
        scrolling = false
        val previousPosition = lastPosition
        if (previousPosition == null) {
            lastPosition = shiftedPosition
        } else {
            // A stored position that differs from the new one means the scroll has crossed a page
            // boundary. The new page is then selected and settled, and offsets restart from there.
            // This does not happen once the pager is settling.
            if (!settling && previousPosition != shiftedPosition) beginScroll(shiftedPosition, offset)
        }
        val previousOffset = lastOffset
        if (previousOffset == null) {
            lastOffset = offset
            return
        }
        val difference = offset - previousOffset
        if (difference != 0f) {
            currentDirection = if (difference > 0f) ScrollPagingDirection.NEXT else ScrollPagingDirection.PREVIOUS
            // A pending page is recomputed right after a boundary crossing, or when the direction
            // flips during a drag or settle. While settling, it is the already selected page.
            // While dragging, it is settledPage's neighbour clamped to 0 through count-1: at
            // settled page 4 of 5, dragging NEXT gives min(5, 4) = 4.
            if (scrolling || (scrollState == ViewPager.SCROLL_STATE_DRAGGING || scrollState == ViewPager.SCROLL_STATE_SETTLING) && currentDirection != previousDirection) {
                if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                    settling = true
                    pendingPage = selectedPage
                } else {
                    pendingPage = if (currentDirection == ScrollPagingDirection.NEXT) {
                        minOf(settledPage + 1, (pager.adapter?.count ?: 0) - 1)
                    } else {
                        maxOf(0, settledPage - 1)
                    }
                }
                val target = pendingPage
                if (target != null) {
                    listener.onPendingPageChanged(settledPage, target)
                }
            }
            // The offset is turned into progress in the moving direction: moving PREVIOUS with a
            // raw offset of 0.7 reports 0.3.
            listener.onPageOffset(
                settledPage,
                if (currentDirection == ScrollPagingDirection.NEXT) offset else 1f - offset,
                offsetPixels,
                pendingPage,
                currentDirection,
            )
            previousDirection = currentDirection
        } else {
            previousDirection = ScrollPagingDirection.NONE
        }
    }

    override fun onPageSelected(position: Int) {
        setSelectedPage(position)
    }

    fun register() = pager.addOnPageChangeListener(this)

    fun unregister() = pager.removeOnPageChangeListener(this)

    fun setSelectedPage(page: Int) {
        val previousPage = selectedPage
        selectedPage = page
        listener.onSelectedPageChanged(page, previousPage)
    }

    private fun beginScroll(position: Int, offset: Float) {
        setSelectedPage(position)
        settledPage = selectedPage
        scrolling = true
        lastPosition = position
        lastOffset = offset
    }
}
