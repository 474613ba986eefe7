/*
 * Builds one styled TextView button for each entry of a ButtonRowVisualItem inside the
 * LinearLayout item view. bindButtons clears the row and rebuilds it on every bind, so a recycled
 * holder never keeps the previous item's buttons. Clicking a button sends that button's delay, as
 * a Long, to the listener field, which the caller sets.
 */
package com.calvalio.droid.royale.adapter.cells.visual_items

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.Button
import com.calvalio.droid.shared.model.cpp.royale.ButtonRowVisualItem
import com.calvalio.droid.shared.util.FontUtility

import app.touch.applyButtonStyle

import androidx.core.content.ContextCompat

class ButtonRowVisualItemCellHolder(itemView: View) : BaseVisualItemViewHolder(itemView) {
    var listener: LongValueListener? = null
    private fun addButton(button: Button) {
        val newButton = TextView(itemView.context).apply {
            text = button.title
            typeface = FontUtility.getBoldTypeface(context)
            setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.medium)
            )
            gravity = Gravity.CENTER
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            setOnClickListener { view: View ->
                onButtonClick(button, this@ButtonRowVisualItemCellHolder, view)
            }
        }

        // MATCH_PARENT width with weight 1 shares the row's space equally among the buttons when
        // the row is horizontal; for example, three buttons each get a third.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            itemView.resources.getDimensionPixelSize(R.dimen.default_button_size),
            1.0f
        ).apply {
            gravity = Gravity.CENTER
        }

        newButton.layoutParams = layoutParams
        newButton.applyButtonStyle()
        (itemView as? LinearLayout)?.addView(newButton)
    }

    private fun onButtonClick(
        visualItemButtonItem: Button,
        holder: ButtonRowVisualItemCellHolder,
        view: View
    ) {
        // A button without a delay produces no callback. The listener is read at click time, so
        // setting it after binding still takes effect.
        visualItemButtonItem.delay?.toLong()?.also {
            holder.listener?.onValue(it)
        }
    }

    fun bindButtons(buttonVisualItem: ButtonRowVisualItem) {
        super.bind(buttonVisualItem)
        (itemView as? LinearLayout)?.removeAllViews()
        buttonVisualItem.buttons.forEach {
            addButton(it)
        }
    }
}
