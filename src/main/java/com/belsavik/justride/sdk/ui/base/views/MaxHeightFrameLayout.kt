package com.belsavik.justride.sdk.ui.base.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.max
import kotlin.math.min

class MaxHeightFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // A negative value means that no maximum height is applied
    internal var maxHeight: Int = -1
        set(value) {
            field = value
            // A new limit changes the measured height, so another measure pass is requested.
            requestLayout()
        }

    private fun getHeightOfTallestChildView(): Int {
        // Will this request multiple layout pass?
        return (0 until childCount)
            .map { i -> getChildAt(i) }
            .map { child -> child.measuredHeight }
            .fold(0) { heightOfTallestChild: Int, childHeight: Int ->
                max(heightOfTallestChild, childHeight)
            }
    }

    private fun getWrappedHeight(maxHeight: Int): Int {
        // This relies on the children's measured heights from the super.onMeasure call just before
        // it.
        return min(getHeightOfTallestChildView() + paddingBottom + paddingTop, maxHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Wrap the height only if the height has at least some arbitrary max height and if
        // the parent requests it to be wrapped
        val specMode = MeasureSpec.getMode(heightMeasureSpec)
        // Only an AT_MOST parent spec is capped. EXACTLY, UNSPECIFIED or a negative maxHeight keep
        // the first measurement.
        if (specMode == MeasureSpec.AT_MOST && maxHeight >= 0) {
            // The second pass caps the height at the tallest child plus padding, the parent size
            // and maxHeight. For example, a 300 child, 20 padding, a 500 parent and 200 max give
            // 200.
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                    getWrappedHeight(min(MeasureSpec.getSize(heightMeasureSpec), maxHeight)),
                    specMode
                )
            )
        }
    }
}
