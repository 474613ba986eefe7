/*
 * A custom FrameLayout that inflates its own layout holding a RecyclerView list, a footer message
 * TextView and a shadow view, and renders one AccountHistoryPage into them. Scrolling the list
 * drives the shadow's alpha through ScrollListener. showPage creates the AccountHistoryAdapter
 * once, on its first call, and on every call updates the footer message and passes the page and
 * selection to the adapter.
 */
package com.calvalio.droid.account_history

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistoryPage
import adapters.AccountHistoryAdapter

class AccountHistoryPageView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {
    // Fades the shadow in over the first displayBuffer pixels of scrolling
    internal class ScrollListener constructor(
        private val displayBuffer: Int,
        private val owner: AccountHistoryPageView,
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int,
        ) {
            // The absolute scroll offset is used, not dy, so the alpha follows the list's position
            // whatever the scroll direction.
            val computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset()
            // Alpha is offset / displayBuffer, capped at 1. With displayBuffer 40: offset 0 gives
            // 0 (shadow hidden at the top), offset 10 gives 0.25, offset 40 gives 1.0, and offset
            // 55 takes the first branch and gives 1.0.
            owner.findViewById<View>(R.id.shadow).setAlpha(if (computeVerticalScrollOffset > this.displayBuffer) 1.0f else computeVerticalScrollOffset / displayBuffer.toFloat())
        }
    }

    /**
     * Stays null until the first showPage call, which creates and attaches it.
     */
    private var adapter: AccountHistoryAdapter? = null

    init {
        // Attaching the inflated layout to this view lets the findViewById calls below and in
        // showPage find list, message and shadow.
        LayoutInflater.from(context).inflate(R.layout.account_history_page_view, this)

        // The shadow fade distance comes from a dimension resource converted to whole pixels.
        val resources = context.resources

        (findViewById<View>(R.id.list) as RecyclerView).addOnScrollListener(
            ScrollListener(
                resources.getDimensionPixelSize(R.dimen.shadow_display_buffer),
                this,
            ),
        )
    }

    fun showPage(
        page: AccountHistoryPage,
        selectedId: Long?,
        foregroundColor: Colors,
        userPerformedAction: Function1<in Long, Unit>,
    ) {
        // Only the first call's userPerformedAction and foregroundColor reach the adapter. Later
        // calls use foregroundColor only for the footer text colour.
        if (adapter == null) {
            val accountHistoryAdapter = AccountHistoryAdapter(userPerformedAction, foregroundColor)
            adapter = accountHistoryAdapter
            (findViewById<View>(R.id.list) as RecyclerView).adapter = accountHistoryAdapter
        }
        // A non-null footer is shown in the message view, tinted with foregroundColor resolved
        // against that view's context. A null footer hides the view with GONE.
        if (page.footer != null) {
            (findViewById<View>(R.id.message) as TextView).text = page.footer
            (findViewById<View>(R.id.message) as TextView).setTextColor(
                foregroundColor.get(
                    (
                        findViewById<View>(
                            R.id.message,
                        ) as TextView
                    ).context,
                ),
            )
            (findViewById<View>(R.id.message) as TextView).visibility = VISIBLE
        } else {
            (findViewById<View>(R.id.message) as TextView).visibility = GONE
        }
        // adapter is non-null here because the block above assigns it on the first call.
        adapter!!.setPage(page, selectedId)
    }
}
