/*
 * Shows one leaderboard page as a scrolling list over a spinning rays background, feeding page
 * entries to an adapter and remembering the current user's rank. A scroll listener reads the
 * list's vertical offset from LinearLayoutManagerAccurateOffset. It shifts the rays up by that
 * offset and turns the offset into a shadow opacity, which reaches onShadowAlphaChange only when
 * it changes. bindPage must run before scrollToCurrentUser and setupShouldAddPadding, because both
 * read the rank it stores. Without a rank, scrollToCurrentUser returns early and
 * setupShouldAddPadding turns padding off.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.CurrentUserEntry
import com.calvalio.droid.shared.model.cpp.royale.LeaderboardPage
import royale.adapters.LeaderboardAdapter

class LeaderboardPageView : ConstraintLayout {
    private val adapter: LeaderboardAdapter = LeaderboardAdapter()
    /**
     * Scroll distance in pixels over which the shadow fades in. It is read from the
     * leaderboard_shadow_buffer dimension in the constructor.
     */
    var shadowBuffer = 0
    var shadowAlpha = 0f
    var onShadowAlphaChange: (Float) -> Unit = {}
    var currentUser: CurrentUserEntry? = null
    private var currentUserRank: Int? = null
    private val currentUserVisibility get() = currentUserRank != null
    private lateinit var topScroller: RecyclerView.SmoothScroller
    private lateinit var layoutManager: LinearLayoutManagerAccurateOffset
    private lateinit var scrollListener: RecyclerView.OnScrollListener

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.leaderboard_page_view, this)
        clipToPadding = false
        clipChildren = false
        shadowBuffer =
            context.resources.getDimensionPixelSize(R.dimen.leaderboard_shadow_buffer)

        findViewById<RecyclerView>(R.id.leaderboardList).adapter = adapter
        layoutManager = LinearLayoutManagerAccurateOffset(context)
        findViewById<RecyclerView>(R.id.leaderboardList).layoutManager =
            layoutManager

        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val offset = recyclerView.computeVerticalScrollOffset()
                val raysView = findViewById<RaysView>(R.id.spinningRays)
                // Moving the rays by minus the offset makes them scroll up together with the list
                // content.
                raysView.translationY = -offset.toFloat()

                // Worked example: with shadowBuffer 40 and offset 10, the opacity is 0.25. Once
                // the offset passes 40, it is clamped to 1.
                var newOpacity = offset.toFloat() / shadowBuffer
                if (offset > shadowBuffer) newOpacity = 1f
                updateShadowAlpha(newOpacity)
            }
        }

        findViewById<RecyclerView>(R.id.leaderboardList).addOnScrollListener(scrollListener)

        // One scroller instance is reused by every scrollToCurrentUser call. SNAP_TO_START puts
        // the target row at the top of the list.
        topScroller = StartSnapScroller(context)
    }

    fun scrollToCurrentUser() {
        // The stored rank is used directly as the adapter position. Without a bound rank, this
        // returns without scrolling.
        val position = currentUserRank ?: return
        topScroller.setTargetPosition(position)
        layoutManager.startSmoothScroll(topScroller)
    }

    fun startRaysAnimation() {
        val raysView = findViewById<RaysView>(R.id.spinningRays)
        raysView.startSpinningIfIdle()
    }

    fun setRaysAlpha(alpha: Float) {
        findViewById<RaysView>(R.id.spinningRays).alpha = alpha
    }

    fun updateShadowAlpha(alpha: Float) {
        // The check stops repeated callbacks while the opacity stays the same. For example, every
        // scroll beyond shadowBuffer yields 1 and notifies only once.
        if (shadowAlpha != alpha) {
            shadowAlpha = alpha
            onShadowAlphaChange(alpha)
        }
    }

    fun setupBottomCurrentUserHeight(rowCount: Int) {
        adapter.setRankStyle(rowCount)
    }

    fun setupShouldAddPadding(rowCount: Int) {
        val shouldPad = if (currentUserRank != null) {
            // Padding is added when the rank is at most the list size minus rowCount. For example,
            // with 50 entries and 3 rows, ranks up to 47 get bottom padding.
            currentUserRank!! <= adapter.currentList.size - rowCount
        } else {
            false
        }

        adapter.setHasBottomPadding(shouldPad)
    }

    fun bindPage(page: LeaderboardPage, rowCount: Int) {
        // The rank goes to the adapter together with the entries. It is then stored for scrolling
        // and for the padding check.
        adapter.submitEntries(page.items, page.rank)
        currentUserRank = page.rank
        currentUser = page.currentUser
        findViewById<RaysView>(R.id.spinningRays).setColorBlend(page.spinningRaysColor.get(context))
        findViewById<RaysView>(R.id.spinningRays).visibility = View.VISIBLE
        // setUserRank receives rowCount, not the rank.
        adapter.setUserRank(rowCount)
    }

    class StartSnapScroller(context: Context) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference() = SNAP_TO_START
    }
}
