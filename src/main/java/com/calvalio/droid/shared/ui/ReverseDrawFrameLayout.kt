/*
 * Draws children in reverse index order, so the first child ends up on top.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ReverseDrawFrameLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        setChildrenDrawingOrderEnabled(true)
    }

    override fun getChildDrawingOrder(childCount: Int, drawIndex: Int): Int {
        // With three children, drawIndex 0 maps to child 2, so child 0 is drawn last.
        return childCount - drawIndex - 1
    }
}
