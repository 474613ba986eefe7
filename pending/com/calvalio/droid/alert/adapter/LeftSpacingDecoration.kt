package com.calvalio.droid.alert.adapter

import android.content.Context
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.droid.shared.util.dpToPixelsInt

class LeftSpacingDecoration(private val context: Context, private val spacing: Int) : RecyclerView.ItemDecoration() {

    /**
     * Spacing is converted from dp once. Every item, the first included, gets this left inset and
     * no other.
     */
    private var leftOffset: Int = dpToPixelsInt(spacing, context)

    override fun getItemOffsets(
        outRect: Rect,
        itemPosition: Int,
        parent: RecyclerView
    ) {
        outRect.left = leftOffset
    }
}
