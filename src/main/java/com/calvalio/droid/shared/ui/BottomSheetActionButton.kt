/*
 * A FrameLayout that fills itself from its own inflated binding and restyles itself from an
 * AccountHistorySheetButton on each bind call. The button's style picks the background drawable,
 * elevation, minimum height, font, text size and top margin. Tint, title text, a loading indicator
 * and the tap handler are then applied on top. Each setting is reset or overwritten on every call,
 * so the view can be bound again to a different button.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import extensions.setClickListener
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistorySheetButton
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistorySheetButton.Style
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.FontUtility
import com.calvalio.droid.shared.util.SmartStringFormatter
import app.ui.binding.BottomSheetActionButtonBinding
import app.touch.ViewUtils
import app.touch.ViewUtils.hideLoading
import app.touch.ViewUtils.showLoading

class BottomSheetActionButton constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /**
     * Inflated with attachToRoot true, so the layout's views become children of this FrameLayout
     * itself.
     */
    val bindings: BottomSheetActionButtonBinding = BottomSheetActionButtonBinding.inflate(LayoutInflater.from(context), this, true)

    fun bind(button: AccountHistorySheetButton, onTap: (Long) -> Unit) {
        // Defaults are set first, so a previous Pill or Rectangle bind does not leave its height
        // or elevation behind.
        minimumHeight = DimensionUtils.dpToPixelsInt(54, context)
        elevation = 0f

        var typeface: Typeface = FontUtility.getRegularTypeface(context)
        var textSize = resources.getDimension(R.dimen.five_o_title_text)
        var topSpacing = resources.getDimensionPixelSize(R.dimen.half_material_margin)
        // Has no initial value; the exhaustive when below must assign it in every branch.
        @DrawableRes var res: Int

        when (button.style) {
            Style.Rectangle -> {
                elevation = resources.getDimension(R.dimen.elevation_actions_over_card)
                res = R.drawable.rounded_action_button
            }
            Style.Outline -> {
                res = R.drawable.rounded_empty_button
            }
            Style.Pill -> {
                minimumHeight = resources.getDimensionPixelSize(R.dimen.action_sheet_pill_height)
                typeface = FontUtility.getBoldTypeface(context)
                textSize = resources.getDimension(R.dimen.account_history_pill_text_size)
                res = R.drawable.round_badge_48_ripple
            }
            Style.Link -> {
                res = R.drawable.rounded_empty_button_no_borders
                topSpacing = 0
            }
        }

        // Existing params are reused only if they are margin params or null; any other params type
        // makes the cast throw. Null falls back to full width and wrap-content height.
        val layoutParams = layoutParams as ViewGroup.MarginLayoutParams?
            ?: ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = topSpacing
        // Setting the params back makes the new top margin take effect in layout.
        setLayoutParams(layoutParams)

        setBackgroundResource(res)

        // Outline and Link styles keep their drawable's own colors
        if (button.style != Style.Outline && button.style != Style.Link) {
            background.setTint(button.backgroundColor.get(context))
        }
        if (!button.title.isNullOrEmpty()) {
            bindings.title.setTypeface(typeface)
            // Pixel units are used because getDimension already returns pixels; sp would scale the
            // size a second time.
            bindings.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            bindings.title.setTextColor(button.textColor.get(context))
            SmartStringFormatter.setSmartText(button.title, bindings.title)
            bindings.title.visibility = VISIBLE
        } else {
            bindings.title.visibility = GONE
        }

        if (!button.enabled) {
            // A disabled button shows the loading indicator, tinted with the text color.
            bindings.loadingImage.showLoading(button.textColor.get(context))
        } else {
            bindings.loadingImage.hideLoading()
        }
        if (button.tapAction != null) {
            setClickListener { button.tapAction?.let { onTap(it) } }
        } else {
            // Clears any listener from an earlier bind, so a reused view does not fire a stale
            // action.
            setOnClickListener(null)
        }
    }
}
