/*
 * Holder for a loading cell made of a spinner image and an optional message. The spinner animation
 * is started once, when the holder is created. Each bind then sets the message and reworks the
 * constraints so the spinner is centred when there is no message, or sits to the left of the
 * message when there is one.
 */
package com.calvalio.droid.royale.adapter.cells.visual_items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.belsavik.justride.sdk.helpers.StringUtils
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.SpinnerVisualItem
import androidx.core.content.ContextCompat
import app.touch.ViewUtils

class SpinnerViewHolder(itemView: View) : BaseVisualItemViewHolder(itemView) {
    init {
        // The animation is started here, in white, only once per holder; bind does not restart it
        // when the holder is reused.
        with(ViewUtils) { itemView.findViewById<ImageView>(R.id.loadingSpinner).startLoading(ContextCompat.getColor(itemView.context, R.color.white)) }
    }

    /**
     * This is an overload, not an override, so it only runs for arguments typed as
     * SpinnerVisualItem.
     */
    fun bind(visualItem: SpinnerVisualItem) {
        super.bind(visualItem)

        itemView.findViewById<TextView>(R.id.spinnerMessage).text = visualItem.message

        val spinner = itemView.findViewById<ImageView>(R.id.loadingSpinner)
        // The lookup is nullable. In a layout without spinnerLayout the message text is still set,
        // but the constraint changes are skipped.
        itemView.findViewById<ConstraintLayout?>(R.id.spinnerLayout)?.apply {
            // Cloning copies the layout's current constraints, so only the spinner and message
            // entries below change when the set is applied.
            val constraintSet = ConstraintSet().also { it.clone(this) }
            // With an empty message, the message is hidden and the spinner is tied to both parent
            // edges with no end margin, which centres it.
            if (StringUtils.isEmpty(visualItem.message)) {
                constraintSet.setVisibility(itemView.findViewById<TextView>(R.id.spinnerMessage).id, ConstraintSet.GONE)
                constraintSet.clear(spinner.id, ConstraintSet.END)
                constraintSet.connect(spinner.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.connect(spinner.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.setMargin(spinner.id, ConstraintSet.END, 0)
            } else {
                constraintSet.setVisibility(itemView.findViewById<TextView>(R.id.spinnerMessage).id, ConstraintSet.VISIBLE)
                // Both sides are cleared first, so a parent-end link left by an earlier
                // empty-message bind does not remain on this reused holder.
                constraintSet.clear(spinner.id, ConstraintSet.START)
                constraintSet.clear(spinner.id, ConstraintSet.END)
                constraintSet.connect(spinner.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.connect(spinner.id, ConstraintSet.END, itemView.findViewById<TextView>(R.id.spinnerMessage).id, ConstraintSet.START)
                constraintSet.setMargin(spinner.id, ConstraintSet.END, resources.getDimensionPixelSize(R.dimen.five_o_padding))
            }
            // None of the edits above take effect until the set is written back to the layout
            // here.
            constraintSet.applyTo(this)
        }
    }
}
