/*
 * Shrinks a TextView's measured width to its widest laid-out line plus the compound padding, so
 * wrapped text no longer fills all the available width. The height from the normal measure pass is
 * kept, and nothing changes while no layout exists yet.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import android.widget.TextView
import kotlin.math.ceil

class WrapWidthTextView(context: Context, attrs: AttributeSet) : TextView(context, attrs) {
    private fun getMaxLineWidth(layout: Layout): Double {
        val lines = layout.lineCount
        var maxLineWidth = 0.0
        for (i in 0..<lines) {
            val lineWidth = layout.getLineWidth(i)
            if (lineWidth > maxLineWidth) maxLineWidth = lineWidth.toDouble()
        }
        return maxLineWidth
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val layout = getLayout()

        if (layout != null) {
            // Example: lines of 120.4 and 98.0 px with 8 px of padding on each side give
            // ceil(120.4) + 16 = 137.
            val width = (ceil(this.getMaxLineWidth(layout).toDouble()) + (this.getCompoundPaddingLeft() + this.getCompoundPaddingRight())).toInt()
            val height = getMeasuredHeight()
            setMeasuredDimension(width, height)
        }
    }
}
