package com.calvalio.droid.shared.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Remembers the height of every laid out row so the vertical scroll offset
 * stays accurate when rows have different heights.
 */
class LinearLayoutManagerAccurateOffset(context: Context?) : LinearLayoutManager(context) {
    /**
     * Key is getPosition of a child, value is its height in pixels. Entries are overwritten
     * but never removed, so heights from earlier layouts persist.
     */
    private val childHeights: MutableMap<Int, Int> = mutableMapOf()

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        val count = childCount
        if (count > 0) {
            for (i in 0 until count) {
                val child: View? = getChildAt(i)
                if (child != null) {
                    childHeights[getPosition(child)] = child.height
                }
            }
        }
    }

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        if (childCount == 0) return 0
        val firstChild = getChildAt(0)
        var scrolledY: Int
        if (firstChild == null) {
            scrolledY = 0
        } else {
            val firstChildPosition = getPosition(firstChild)
            val childTop = firstChild.y.toInt()
            // Offset is minus the first child's y plus the recorded heights of all keys below its
            // position. Missing keys count as 0. Example: y = -20 with heights 100, 120, 80 gives
            // 320.
            scrolledY = -childTop
            if (firstChildPosition > 0) {
                for (i in 0 until firstChildPosition) {
                    val childHeight = childHeights[i] ?: 0
                    scrolledY += childHeight
                }
            }
        }
        return scrolledY
    }
}
