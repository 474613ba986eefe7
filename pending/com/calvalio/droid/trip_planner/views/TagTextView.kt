package com.calvalio.droid.trip_planner.views

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.timebar.TextTag
import com.calvalio.droid.shared.util.FontUtility
import app.touch.ViewUtils.setRoundedOutline

/**
 * A rounded text view showing a timebar text tag.
 */
class TagTextView(context: Context) : TextView(context) {
    init {
        // Rounds the outline once, so every background colour set by bind is clipped to the same
        // corners.
        setRoundedOutline(resources.getDimensionPixelSize(R.dimen.timebar_service_text_corners))
    }

    fun bind(textTag: TextTag) {
        setTextColor(textTag.textColor.get(context))
        text = textTag.text
        setBackgroundColor(textTag.backgroundColor.get(context))
        // Each branch sets size, padding and typeface, because a reused view keeps whatever the
        // previous bind set. Any other type leaves them as they were.
        when (textTag.type) {
            TextTag.TextTagType.DEFAULT -> {
                // getDimension already returns pixels, so the size is applied in PX to avoid
                // scaling it a second time.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.five_o_content_small_text))
                // Clears padding left over from an earlier SERVICE or PRICE bind.
                setPadding(0, 0, 0, 0)
                typeface = FontUtility.getMediumTypeface(context)
            }
            TextTag.TextTagType.SERVICE -> {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.five_o_content_smallest_text))
                typeface = FontUtility.getBoldTypeface(context)
                val paddingHorizontal = resources.getDimensionPixelSize(R.dimen.timebar_service_padding_horizontal)
                val paddingVertical = resources.getDimensionPixelSize(R.dimen.timebar_service_padding_vertical)
                setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
            }
            TextTag.TextTagType.PRICE -> {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.five_o_content_small_text))
                val padding = resources.getDimensionPixelSize(R.dimen.timebar_price_padding)
                setPadding(padding, padding, padding, padding)
                typeface = FontUtility.getRegularTypeface(context)
            }
            else -> {}
        }
    }
}
