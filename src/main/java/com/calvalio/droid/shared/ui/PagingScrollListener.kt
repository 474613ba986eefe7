package com.calvalio.droid.shared.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.droid.shared.model.cpp.NearbyService

/**
 * Follows a horizontal pager of a cell. While the pager is dragged its page dots show; once it
 * comes to rest they fade out. [onPageProgress] gets the page left, the page headed to, how far
 * along (0..1) and whether the pager has come to rest. With a route set, pages past its last
 * direction are not reported.
 */
class PagingScrollListener @JvmOverloads constructor(
    private val cell: View?,
    private val pagination: PagerImageView?,
    private val onPageProgress: ((Int, Int, Double, Boolean) -> Unit)? = null
) : RecyclerView.OnScrollListener() {
    var isSettling = false
        private set
    private var route: NearbyService? = null

    fun setRoute(route: NearbyService?) {
        this.route = route
    }

    private fun pageCount(recyclerView: RecyclerView): Int {
        val directed = route as? NearbyService.DirectionedService
        return directed?.directions?.size ?: (recyclerView.adapter?.itemCount ?: 0)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        isSettling = newState == RecyclerView.SCROLL_STATE_SETTLING
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> pagination?.animate()?.cancel()?.also { pagination.alpha = 1f }
            RecyclerView.SCROLL_STATE_IDLE -> {
                pagination?.animate()?.alpha(0f)?.setStartDelay(1000)?.setDuration(500)?.start()
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val page = manager.findFirstCompletelyVisibleItemPosition()
                if (page != RecyclerView.NO_POSITION && page < pageCount(recyclerView)) {
                    onPageProgress?.invoke(page, page, 1.0, true)
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dx == 0) return
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        val child = manager.findViewByPosition(first) ?: return
        if (child.width == 0) return
        // How far the first visible page has slid out, 0..1.
        val out = (-child.left).toDouble() / child.width
        val from = if (dx > 0) first else first + 1
        val to = if (dx > 0) first + 1 else first
        val progress = if (dx > 0) out else 1.0 - out
        val count = pageCount(recyclerView)
        if (from < count && to < count) {
            onPageProgress?.invoke(from, to, progress.coerceIn(0.0, 1.0), false)
        }
    }
}
