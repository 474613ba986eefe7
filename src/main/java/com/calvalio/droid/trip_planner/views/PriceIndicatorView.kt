/*
 * Renders one price tag as a rounded horizontal row: an optional leading icon, an optional
 * struck-through label, an optional text and an optional trailing icon, all taken from a
 * PriceIndicatorTag. The constructor fixes shape, padding and alignment once, and bind fills the
 * row. Each bind sets every part to VISIBLE or GONE, so binding the same view again leaves no part
 * from the previous tag.
 */
package com.calvalio.droid.trip_planner.views

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.timebar.PriceIndicatorTag
import com.calvalio.droid.shared.util.SmartStringFormatter
import app.ui.binding.PriceTagBinding
import app.touch.ViewUtils.setRoundedOutline

class PriceIndicatorView(context: Context) : LinearLayout(context) {
    private val binding = PriceTagBinding.inflate(LayoutInflater.from(context), this)

    init {
        // Clips the view to rounded corners so the background color set in bind takes the pill
        // shape.
        setRoundedOutline(resources.getDimensionPixelSize(R.dimen.timebar_price_radius))
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        val padding = resources.getDimensionPixelSize(R.dimen.timebar_price_padding)
        setPadding(padding, padding, padding, padding)
    }

    fun bind(priceIndicatorTag: PriceIndicatorTag) {
        // Tag colors are resolved against this view's context, so the same tag can give different
        // colors under different themes.
        setBackgroundColor(priceIndicatorTag.backgroundColor.get(context))
        binding.strikedTextView.setTextColor(priceIndicatorTag.textColor.get(context))
        binding.textTextView.setTextColor(priceIndicatorTag.textColor.get(context))

        // The label is shown crossed out, next to the current text.
        if (!TextUtils.isEmpty(priceIndicatorTag.label)) {
            val text = SmartStringFormatter.buildSpannable(priceIndicatorTag.label, binding.strikedTextView, false, false)
            // Replaces all existing paint flags with strike-through plus anti-aliasing, rather
            // than adding to them.
            binding.strikedTextView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG);
            // SPANNABLE keeps the spans built by the formatter so they can still be styled after
            // being set.
            binding.strikedTextView.setText(text, TextView.BufferType.SPANNABLE)
            binding.strikedTextView.visibility = VISIBLE
        } else {
            binding.strikedTextView.visibility = GONE
        }

        if (!TextUtils.isEmpty(priceIndicatorTag.text)) {
            SmartStringFormatter.setSmartText(priceIndicatorTag.text, binding.textTextView)
            binding.textTextView.visibility = VISIBLE
        } else {
            binding.textTextView.visibility = GONE
        }

        // A null image hides its icon with GONE, so it takes no space in the row.
        val trailingImage = priceIndicatorTag.trailingImage
        if (trailingImage != null) {
            binding.surgeIcon.visibility = VISIBLE
            binding.surgeIcon.setImageModel(trailingImage);
        } else {
            binding.surgeIcon.visibility = GONE
        }

        val leadingImage = priceIndicatorTag.leadingImage
        if (leadingImage != null) {
            binding.productIcon.visibility = VISIBLE
            binding.productIcon.setImageModel(leadingImage);
        } else {
            binding.productIcon.visibility = GONE
        }
    }

}
