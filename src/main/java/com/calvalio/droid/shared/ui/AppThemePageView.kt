/*
 * A themed picker page that shows sections in a RecyclerView grid. Each section contributes its
 * name and then its items to one flat list. Positions with view type 0 fill a whole row, and every
 * other position takes one column. The column count starts at 6 and is recomputed once, from the
 * list width, on the first layout that has a real size. Scrolling maps the list's vertical offset
 * to a shadow alpha, which is passed to a callback only when it changes.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.AppThemeSection


import adapters.AppThemeAdapter

class AppThemePageView(context: Context) : FrameLayout(context) {
    private lateinit var adapter: AppThemeAdapter
    var shadowBuffer: Int = 0
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    init {
        LayoutInflater.from(context).inflate(R.layout.app_theme_page_view, this)
        clipToPadding = false
        clipChildren = false
        shadowBuffer = context.resources.getDimensionPixelSize(R.dimen.leaderboard_shadow_buffer)
        // Alpha rises linearly from 0 to 1 over the first shadowBuffer pixels of scroll; for
        // example, with a buffer of 24 and an offset of 12, it is 0.5.
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val offset = recyclerView.computeVerticalScrollOffset()
                val newAlpha = if (offset > shadowBuffer) 1f else offset.toFloat() / shadowBuffer
                updateShadowAlpha(newAlpha)
            }
        }
        findViewById<RecyclerView>(R.id.themeRecyclerView).addOnScrollListener(scrollListener)

        // The 6 columns only hold until GridSpanLayoutListener replaces them with a count based on
        // the width.
        val layoutManager = GridLayoutManager(context, 6).apply {
            setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                // This reads the adapter, so it depends on setSections having run first.
                override fun getSpanSize(position: Int): Int = when (adapter.getItemViewType(position)) {
                    0 -> spanCount
                    else -> 1
                }
            })
        }

        findViewById<RecyclerView>(R.id.themeRecyclerView).layoutManager = layoutManager

        // Force list columns to update when space is allotted
        viewTreeObserver.addOnGlobalLayoutListener(
            GridSpanLayoutListener(
                view = this,
                manager = layoutManager
            )
        )
        ThemeLayoutManager(context)
    }

    fun setSections(sections: Array<AppThemeSection>, userPerformedAction: (Long) -> Unit) {
        // The adapter is built once, so later calls keep the first callback and only swap the
        // list.
        if (!::adapter.isInitialized) {
            adapter = AppThemeAdapter(userPerformedAction)
            findViewById<RecyclerView>(R.id.themeRecyclerView).adapter = adapter
        }
        // For example, sections A with items x and y, and B with item z, flatten to [A, x, y, B,
        // z].
        val mixedList = mutableListOf<Any>()
        for (section in sections) {
            mixedList.add(section.name)
            mixedList.addAll(section.items)
        }
        adapter.submitList(mixedList)
    }

    var shadowAlpha = 0f
    var onShadowAlphaChange: (alpha: Float) -> Unit = {}
    fun updateShadowAlpha(newAlpha: Float) {
        // Repeated offsets past the buffer all give 1, and the callback does not fire again for
        // them.
        if (shadowAlpha != newAlpha) {
            shadowAlpha = newAlpha
            onShadowAlphaChange(newAlpha)
        }
    }

    /**
     * Smooth scroller with a fixed snap preference.
     */
    class ThemeLayoutManager(context: Context) : LinearSmoothScroller(context) {
        /**
         * MATCH_PARENT is -1, the same value as SNAP_TO_START, so the target aligns with the top.
         */
        override fun getVerticalSnapPreference() = RecyclerView.LayoutParams.MATCH_PARENT
    }

    class GridSpanLayoutListener(val view: View, val manager: GridLayoutManager) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Measurement waits for a nonzero size, and the listener is removed so the columns are
            // set only once.
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                view as AppThemePageView

                // The column count is the whole number of item widths that fit in the list, and at
                // least one; for example, 1080 / 160 gives 6, with the remainder dropped.
                manager.setSpanCount(
                    (view.findViewById<RecyclerView>(R.id.themeRecyclerView).width /
                    view.findViewById<RecyclerView>(R.id.themeRecyclerView).resources.getDimensionPixelSize(R.dimen.theme_picker_item_width)).coerceAtLeast(1)
                )
            }
        }
    }
}
