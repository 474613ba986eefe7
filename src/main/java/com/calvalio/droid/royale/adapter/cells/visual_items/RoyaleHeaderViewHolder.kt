/*
 * Holder for the header cell. It applies the base padding, then tints the rays view with a color
 * taken from the item and asks the view to spin. The spin request is made on every bind.
 */
package com.calvalio.droid.royale.adapter.cells.visual_items

import android.view.View
import com.calvalio.droid.shared.model.cpp.royale.RoyaleHeaderVisualItem
import com.calvalio.droid.shared.ui.RaysView
import com.calvalio.CAL.R

class RoyaleHeaderViewHolder(itemView: View) : BaseVisualItemViewHolder(itemView) {
    /**
     * This overloads bind rather than overriding it, so it runs only when the argument's static
     * type is RoyaleHeaderVisualItem; otherwise the base bind runs.
     */
    fun bind(royaleHeaderVisualItem: RoyaleHeaderVisualItem) {
        super.bind(royaleHeaderVisualItem)

        // The item's color is resolved against the view's context, which gives the Int color to
        // blend.
        val color: Int = royaleHeaderVisualItem.spinningRaysColor.get(itemView.context)
        itemView.findViewById<RaysView>(R.id.raysView).apply {
            setColorBlend(color)
            startSpinningIfIdle()
        }
    }
}
