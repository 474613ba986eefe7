package com.calvalio.droid.favorite

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Splits spacing across spanCount columns so that every column gives up the same width. For
 * example, with spanCount 4 and spacing 12 in normal order, column 0 gets left 0 and right 9,
 * column 1 gets left 3 and right 6, and each column totals 9.
 */
class FavoriteEditorItemDecoration(private val spanCount: Int, private val spacing: Int, private val edgeSpacing: Int, private val reverseLayout: Boolean) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
        // Column and row come from the grid layout, so full-width header rows are accounted for.
        val column = layoutParams.spanIndex
        // The lookup reads the adapter's current items, so it takes the adapter position.
        val position = parent.getChildAdapterPosition(view)
        val row = if (position == RecyclerView.NO_POSITION) 0
            else (parent.layoutManager as GridLayoutManager).spanSizeLookup.getSpanGroupIndex(position, spanCount)
        val holder = parent.getChildViewHolder(view)
        // Section headers get no grid spacing
        if (holder is FavoriteEditorAdapter.HeaderViewHolder) {
            return
        }
        if (reverseLayout) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            // In reversed layout, the first row gets edgeSpacing on top and every
            // cell gets edgeSpacing below. In normal order, every cell past the first
            // row gets edgeSpacing on top.
            if (row == 0) {
                outRect.top = edgeSpacing
            }
            outRect.bottom = edgeSpacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (row > 0) {
                outRect.top = edgeSpacing
            }
        }
    }
}
