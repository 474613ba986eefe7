/*
 * Binds a SwitchVisualItem's title, subtitle and checked state into the upsell switch row, and
 * tints the switch track by that state. A debounced click sends a time value to the listener. The
 * value comes from the item captured at bind time, and each rebind replaces the click listener
 * with one for the new item.
 */
package com.calvalio.droid.royale.adapter.cells.visual_items

import android.graphics.PorterDuff
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.SwitchVisualItem

import extensions.setOnDebouncedClickListener

import androidx.core.content.ContextCompat

class SwitchVisualItemCellHolder(itemView: View) : BaseVisualItemViewHolder(itemView) {
    var listener: LongValueListener? = null
    fun bindSwitch(visualItem: SwitchVisualItem) {
        super.bind(visualItem)
        val item = visualItem.switchItem
        itemView.findViewById<TextView>(R.id.itemUpsellSwitchTitle).text = item.title
        itemView.findViewById<TextView>(R.id.itemUpsellSwitchSubtitle).text = item.subtitle
        itemView.findViewById<SwitchCompat>(R.id.anonymousSwitch).isChecked = item.enabled
        // An enabled item uses upsell_background_level_2 and a disabled one uses white_trans_20.
        // The SRC_IN filter below recolors the track while keeping its shape.
        val trackColor: Int =
            if (item.enabled) ContextCompat.getColor(
                itemView.context,
                R.color.upsell_background_level_2
            ) else ContextCompat.getColor(
                itemView.context,
                R.color.white_trans_20
            )
        itemView.findViewById<SwitchCompat>(R.id.anonymousSwitch).trackDrawable.setColorFilter(
            trackColor,
            PorterDuff.Mode.SRC_IN
        )
        // A click sends endTime when the bound item is enabled and startTime when it is not; a
        // null value sends nothing. The switch's on-screen state is not read here.
        itemView.findViewById<SwitchCompat>(R.id.anonymousSwitch)
            .setOnDebouncedClickListener { _: View ->
                val newSwitchState = if (item.enabled) item.endTime else item.startTime
                newSwitchState?.let {
                    listener?.onValue(it)
                }
            }
    }
}
