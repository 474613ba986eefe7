/*
 * Fills an empty-state alert row with the cell's title, emoji and subtitle. The holder keeps no
 * state of its own, so each bind fully overwrites all three texts.
 */
package com.calvalio.droid.alert.adapter.cells

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.EmptyServiceAlertCellBinding
import com.calvalio.droid.shared.model.cpp.ServiceAlertsCellEmpty

class EmptyCellHolder(
    private val binding: EmptyServiceAlertCellBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(emptyCell: ServiceAlertsCellEmpty) {
        binding.run {
            titleText.text = emptyCell.title
            emojiText.text = emptyCell.imageEmoji
            subtitleText.text = emptyCell.subtitle
        }
    }
}
