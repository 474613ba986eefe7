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
     * Key is the result of h0 for a child, value is its height in pixels. Entries are overwritten
     * but never removed, so heights from earlier layouts persist.
     */
    private val childHeights: MutableMap<Int, Int> = mutableMapOf()

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        val count = J()
        if (count > 0) {
            for (i in 0 until count) {
                val child: View? = I(i)
                if (child != null) {
                    childHeights[h0(child)] = child.height
                }
            }
        }
    }

    override fun u(state: RecyclerView.State): Int {
        if (J() == 0) return 0
        val firstChild = I(0)
        var scrolledY: Int
        if (firstChild == null) {
            scrolledY = 0
        } else {
            val firstChildPosition = h0(firstChild)
            val childTop = firstChild.y.toInt()
            // Offset is minus the first child's y plus the recorded heights of all keys below its
            // h0 value. Missing keys count as 0. Example: y = -20 with heights 100, 120, 80 gives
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
