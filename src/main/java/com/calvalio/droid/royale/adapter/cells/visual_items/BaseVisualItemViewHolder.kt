/*
 * Base holder that turns a visual item's x and y values into the item view's top and bottom
 * padding, keeping the left and right padding unchanged.
 */
package com.calvalio.droid.royale.adapter.cells.visual_items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.droid.shared.model.cpp.royale.VisualItem
import com.calvalio.droid.shared.util.DimensionUtils
import math.MathUtils

open class BaseVisualItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    open fun bind(visualItem: VisualItem) {
        itemView.run {
            // x is passed through MathUtils.roundToInt and converted from dp to pixels for the top
            // padding, and y is handled the same way for the bottom padding.
            setPadding(paddingLeft, DimensionUtils.dpToPixelsInt(MathUtils.roundToInt(visualItem.x), context), paddingRight, DimensionUtils.dpToPixelsInt(MathUtils.roundToInt(visualItem.y), context))
        }
    }
}
