package com.calvalio.droid.alert.adapter.cells

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.HiddenTitleCellBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ServiceAlertsHiddenTitleCell
import io.reactivex.subjects.PublishSubject
import views.setThrottleOnClickListener

/**
 * Holder for a hidden-title row. Taps report the bound cell's nativeHandle through the subject
 * passed to bind.
 */
class HiddenTitleCellHolder(
    private val binding: HiddenTitleCellBinding
    ) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        serviceAlertsHiddenTitleCell: ServiceAlertsHiddenTitleCell,
        hasHalfMargin: Boolean,
        hiddenTextColor: Colors,
        tapOnItem: PublishSubject<Long>
    ) {
        // Top padding is set on every bind because holders are recycled. Left, right and bottom
        // keep the values the view already has.
        if (hasHalfMargin) {
            binding.apply {
                root.setPadding(
                    itemView.paddingLeft,
                    itemView.resources.getDimensionPixelSize(R.dimen.half_material_margin),
                    itemView.paddingRight,
                    itemView.paddingBottom
                )
            }
        } else {
            binding.apply {
                root.setPadding(
                    itemView.paddingLeft,
                    itemView.resources.getDimensionPixelSize(R.dimen.quarter_material_margin),
                    itemView.paddingRight,
                    itemView.paddingBottom
                )
            }
        }

        binding.hiddenTextView.text = serviceAlertsHiddenTitleCell.title
        binding.hiddenTextView.setTextColor(itemView.context.let(hiddenTextColor::get))
        // The listener is replaced on each bind, so a tap always reports the cell currently bound.
        binding.root.setThrottleOnClickListener {
            tapOnItem.onNext(serviceAlertsHiddenTitleCell.nativeHandle)
        }
    }

    /**
     * Overrides the color applied in bind until the next bind.
     */
    fun setTitleColor(color: Int) {
        binding.hiddenTextView.setTextColor(color)
    }
}
