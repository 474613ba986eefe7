package com.calvalio.droid.schedule.adapter.cells

import android.graphics.PorterDuff
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import app.touch.ViewUtils
import androidx.core.content.ContextCompat
import app.ui.binding.ScheduleProgressCellBinding

/**
 * Holder for the loading row. The spinner starts as soon as the holder is created.
 */
class ScrollListener(private val binding: ScheduleProgressCellBinding) :
    RecyclerView.ViewHolder(binding.root) {
    init {
        val color: Int = ContextCompat.getColor(itemView.context, R.color.text)
        ViewUtils.run { binding.loadingImage.showLoading(color) }
    }

    /**
     * Tinting the spinner with the text colour keeps it readable on the given background.
     */
    fun setColors(backgroundColor: Int, textColor: Int) {
        binding.root.setBackgroundColor(backgroundColor)
        binding.loadingImage.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)
    }
}
