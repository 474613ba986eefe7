/*
 * Binds a full service alert row whose root is a ConstraintLayout. bind first wires a tap that
 * pushes the cell's nativeHandle into onTapAction. It then shows or collapses each optional part
 * (image, title, link, subtitle, thumbnail and action text) depending on whether its value is
 * null, and fills the fixed texts. Last, it picks the content view's gone top margin from the
 * title and header visibility set earlier, so that step must stay at the end.
 */
package com.calvalio.droid.alert.adapter.cells

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ServiceAlertCellBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.ServiceAlertsCellAlert
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.SmartStringFormatter
import io.reactivex.subjects.PublishSubject
import views.setThrottleOnClickListener

class ServiceAlertCellHolder(
    private val binding: ServiceAlertCellBinding,
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Read once, at construction, before any bind has applied a ConstraintSet. This keeps the
     * layout's original gone margin available to restore when a later item needs it.
     */
    private val defaultContentGoneTopMargin =
        (binding.contentView.layoutParams as ConstraintLayout.LayoutParams).goneTopMargin

    fun bind(
        serviceAlertCell: ServiceAlertsCellAlert,
        onTapAction: PublishSubject<Long>,
    ) {
        val context = binding.root.context
        binding.root.setThrottleOnClickListener {
            onTapAction.onNext(serviceAlertCell.nativeHandle)
        }
        serviceAlertCell.image?.let {
            binding.imageView.visibility = View.VISIBLE
            binding.imageView.setImageModel(it)
        } ?: run {
            binding.imageView.visibility = View.GONE
        }
        val title = serviceAlertCell.title
        // The text color changes only when the cell has a color. The title visibility set in this
        // block decides the gone margin chosen below.
        if (title != null) {
            binding.titleView.visibility = View.VISIBLE
            binding.titleView.text = title
            val titleColor = serviceAlertCell.color
            if (titleColor != null) {
                binding.titleView.setTextColor(titleColor[context])
            }
        } else {
            binding.titleView.visibility = View.GONE
        }

        SmartStringFormatter.setSmartText(
            serviceAlertCell.description,
            binding.contentView,
        )

        // stopView shows linkUrl as plain text; this code attaches no click handling to it.
        serviceAlertCell.linkUrl?.let {
            binding.stopView.visibility = View.VISIBLE
            binding.stopView.text = it
        } ?: run {
            binding.stopView.visibility = View.GONE
        }

        binding.postedOnView.text = SmartStringFormatter.getPlainText(serviceAlertCell.postedOn, false, context)

        serviceAlertCell.subtitle?.let {
            binding.startingOnView.visibility = View.VISIBLE
            SmartStringFormatter.setSmartText(it, binding.startingOnView)
        } ?: run {
            binding.startingOnView.visibility = View.GONE
        }

        binding.sourceView.text = serviceAlertCell.source

        // header
        binding.entranceSeparator.visibility = View.GONE
        // The separator was reset to GONE just above and turns visible if the thumbnail or the
        // action text is present, so it reflects only the current item.
        serviceAlertCell.thumbnail?.let {
            binding.headImage.visibility = View.VISIBLE
            binding.headImage.setImageModel(it)
            binding.entranceSeparator.visibility = View.VISIBLE
        } ?: run {
            binding.headImage.visibility = View.GONE
        }
        serviceAlertCell.actionUrl?.let {
            binding.headTitle.visibility = View.VISIBLE
            SmartStringFormatter.setSmartText(it, binding.headTitle)
            binding.entranceSeparator.visibility = View.VISIBLE
        } ?: run {
            binding.headTitle.visibility = View.GONE
        }

        // Only when there is no title but some header is shown does contentView's top get a 12 dp
        // gone margin; otherwise it gets the layout's own back. Both go through a ConstraintSet.
        // itemView must be a ConstraintLayout, or the cast throws.
        val goneTopMargin = if (binding.titleView.visibility == View.GONE && binding.entranceSeparator.visibility == View.VISIBLE) {
            DimensionUtils.dpToPixelsInt(12, context)
        } else {
            defaultContentGoneTopMargin
        }
        // Cloning from itemView first copies all of its current constraints, so applyTo changes
        // only the one gone margin set in between.
        val constraintSet = ConstraintSet()
        constraintSet.clone(itemView as ConstraintLayout)
        constraintSet.setGoneMargin(R.id.contentView, ConstraintSet.TOP, goneTopMargin)
        constraintSet.applyTo(itemView as ConstraintLayout)
    }
}
