package com.calvalio.droid.favorite

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Splits spacing across spanCount columns so that every column gives up the same width. For
 * example, with spanCount 4 and spacing 12 in normal order, column 0 gets left 0 and right 9,
 * column 1 gets left 3 and right 6, and each column totals 9.
 */
class FavoriteEditorItemDecoration(private val spanCount: Int, private val spacing: Int, private val edgeSpacing: Int, private val reverseLayout: Boolean) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // This uses the adapter position, which also counts header rows.
        val column = position % spanCount
        val holder = parent.getChildViewHolder(view)
        // Section headers get no grid spacing
        if (holder is FavoriteEditorAdapter.HeaderViewHolder) {
            return
        }
        if (reverseLayout) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            // In reversed layout, the first spanCount positions get edgeSpacing on top and every
            // cell gets edgeSpacing below. In normal order, every cell past the first spanCount
            // positions gets edgeSpacing on top.
            if (position < spanCount) {
                outRect.top = edgeSpacing
            }
            outRect.bottom = edgeSpacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) {
                outRect.top = edgeSpacing
            }
        }
    }
}
