/*
 * Fades an optional ImageView while a pager scrolls. Pages the listener reports as visible get
 * alpha 0.5 and the others get 0. onScrolled compares successive offsets to find the direction,
 * picks the neighbouring page (clamped to the page range) as the target, and blends alpha toward
 * it. Scroll-state changes clear the offset baseline, and going idle makes the selected page
 * current.
 */
package app.transit.motion

import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.droid.shared.util.ScrollPagingDirection

class PagingImageFader(private val imageView: ImageView?, private val listener: PageListener) {
    private var lastOffset: Float = 0.0f
    private var scrollState: Int = 0
    private var targetPage: Int = 0
    private var currentPage: Int = 0
    private var settledPage: Int = 0
    private var direction: ScrollPagingDirection = ScrollPagingDirection.NONE
    private var lastDirection: ScrollPagingDirection = ScrollPagingDirection.NONE

    interface PageListener {
        fun isPageVisible(page: Int): Boolean
        fun getPageCount(): Int
    }

    /**
     * Returns early once the view already shows the target alpha. Otherwise the offset is flipped
     * when not moving forward, so it measures progress toward the previous page.
     */
    private fun updateAlpha(offset: Float) {
        val targetAlpha = alphaFor(targetPage)
        if (imageView?.alpha == targetAlpha) return
        var relativeOffset = offset
        if (lastDirection != ScrollPagingDirection.NEXT) {
            relativeOffset = 1 - relativeOffset
        }
        // A visible target at relative offset 0.4 gives 0.4 × 0.5 = 0.2. A hidden target gives 0.5
        // − 0.2 = 0.3.
        val newAlpha = if (targetAlpha == 0.0f) 0.5f - relativeOffset * 0.5f else relativeOffset * targetAlpha
        imageView?.alpha = newAlpha
    }

    private fun alphaFor(page: Int): Float {
        return if (listener.isPageVisible(page)) 0.5f else 0.0f
    }

    fun bindPage(page: Int, tint: Int) {
        imageView?.alpha = alphaFor(page)
        imageView?.setImageDrawable(ImageLoader.tintDrawable(imageView.drawable, tint))
        currentPage = page
        settledPage = page
    }

    /** The page the pager is settling on; currentPage takes it when scrolling goes idle. */
    fun onPageSelected(page: Int) {
        settledPage = page
    }

    fun onScrollStateChanged(state: Int) {
        scrollState = state
        when (state) {
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                lastOffset = -1.0f
            }
            RecyclerView.SCROLL_STATE_IDLE -> {
                lastOffset = -1.0f
                // Going idle commits the selected page, so the next gesture targets that page's
                // neighbours.
                currentPage = settledPage
                direction = ScrollPagingDirection.NONE
            }
        }
    }

    fun onScrolled(offset: Float) {
        // Offsets below 0.001 are ignored, so a scroll resting on a page edge changes nothing.
        if (offset < 0.001f) return
        // -1 means no reference offset has been recorded since the last state change
        if (lastOffset == -1.0f) {
            lastOffset = offset
            return
        }
        val diff = offset - lastOffset
        lastOffset = offset
        if (diff == 0.0f) {
            direction = ScrollPagingDirection.NONE
            return
        }
        lastDirection = if (diff > 0.0f) ScrollPagingDirection.NEXT else ScrollPagingDirection.PREVIOUS
        // The target is recomputed only during a drag or settle when the direction has just
        // changed. With 5 pages and currentPage 4, NEXT stays at 4.
        if ((scrollState == RecyclerView.SCROLL_STATE_DRAGGING || scrollState == RecyclerView.SCROLL_STATE_SETTLING) && lastDirection != direction) {
            targetPage = if (lastDirection == ScrollPagingDirection.NEXT) {
                minOf(currentPage + 1, listener.getPageCount() - 1)
            } else {
                maxOf(0, currentPage - 1)
            }
        }
        updateAlpha(offset)
        direction = lastDirection
    }
}
