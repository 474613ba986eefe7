/*
 * Shows a button inside a FrameLayout cell and styles it from a ButtonVisualItem. The init block
 * inflates the layout as a child of the frame, widens its touch area and installs a click handler
 * through ViewClickUtils.setDelayedClickListener, which reports the button's delay as a Long to
 * clickListener. bind stores the item that the click handler reads, so bind must run before any
 * click arrives; a click before that throws because buttonVisualItem is lateinit. bind then sets
 * the title and subtitle and derives elevation, size, padding, text size, background and colors
 * from the button style.
 */
package com.calvalio.droid.royale.adapter.cells.visual_items

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.Button
import com.calvalio.droid.shared.model.cpp.royale.ButtonVisualItem
import com.calvalio.droid.shared.util.NumberFormatUtility
import app.ui.binding.CellButtonVisualItemBinding
import java.util.Currency
import app.touch.ViewUtils
import views.ViewClickUtils

internal class ButtonVisualItemCellHolder(itemView: FrameLayout) : BaseVisualItemViewHolder(itemView) {
    /**
     * Inflated with attachToParent true, so the root is a child of itemView and carries
     * FrameLayout.LayoutParams, which bind later casts to.
     */
    val binding = CellButtonVisualItemBinding.inflate(LayoutInflater.from(itemView.context), itemView, true)
    lateinit var buttonVisualItem: ButtonVisualItem
    var clickListener: LongValueListener? = null

    init {
        // Turning off clipping lets the root draw beyond the frame's bounds, for example its
        // elevation shadow.
        itemView.clipToPadding = false
        itemView.clipChildren = false
        with(ViewUtils) { binding.root.increaseHitArea(itemView.resources.getDimensionPixelSize(R.dimen.material_margin).toFloat()) }
        ViewClickUtils.setDelayedClickListener(binding.root) {
            // A null delay means the click calls no listener; otherwise the delay is converted
            // with toLong.
            buttonVisualItem.button.delay?.let { delay ->
                clickListener?.onValue(delay.toLong())
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(buttonVisualItem: ButtonVisualItem, monthlyPrice: Float? = null, currency: Currency? = null) {
        super.bind(buttonVisualItem)
        this.buttonVisualItem = buttonVisualItem
        val context = binding.root.context
        val resources = context.resources

        binding.title.text = buttonVisualItem.button.title
        // A null or empty subtitle hides the subtitle view and ignores monthlyPrice.
        if (!TextUtils.isEmpty(buttonVisualItem.button.subtitle)) {
            if (monthlyPrice != null) {
                val formattedPrice = NumberFormatUtility.formatCurrencyFor(monthlyPrice.toDouble(), currency)
                val monthlyString = context.getString(R.string.upsell_subscription_product_monthly_price, formattedPrice)
                binding.subtitle.text = "${buttonVisualItem.button.subtitle} ($monthlyString)"
            } else {
                binding.subtitle.text = buttonVisualItem.button.subtitle
            }
            binding.subtitle.visibility = View.VISIBLE
        } else {
            binding.subtitle.visibility = View.GONE
        }

        // Only the two shadowed styles get elevation; every other style sets 0, so a recycled cell
        // loses an earlier shadow.
        binding.root.elevation = when (buttonVisualItem.button.style) {
            Button.ButtonStyle.ShadowedWide,
            Button.ButtonStyle.ShadowedPill,
                -> resources.getDimension(R.dimen.elevation_option)

            else -> 0f
        }

        // Despite their names, these hold padding sizes; the second and third are the default
        // horizontal and vertical padding.
        val elevation5 = resources.getDimensionPixelSize(R.dimen.five_o_padding)
        val elevation10 = resources.getDimensionPixelSize(R.dimen.visual_item_button_pill_padding_horizontal)
        val elevation20 = resources.getDimensionPixelSize(R.dimen.visual_item_button_pill_padding_vertical)

        var hPadding = elevation10
        var vPadding = elevation20

        val layoutParams = binding.root.layoutParams as FrameLayout.LayoutParams
        // Each of the six styles sets width, gravity, minimum height and both paddings, so nothing
        // carries over from a previous bind. Wide and link buttons fill the width with the small
        // padding, while pill and outlined buttons wrap their content.
        when (buttonVisualItem.button.style) {
            Button.ButtonStyle.ShadowedWide,
            Button.ButtonStyle.Wide,
            Button.ButtonStyle.Link,
            -> {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.gravity = Gravity.CENTER
                binding.root.minimumHeight = resources.getDimensionPixelSize(R.dimen.floating_search_bar_height)
                hPadding = elevation5
                vPadding = elevation5
            }

            Button.ButtonStyle.ShadowedPill,
            Button.ButtonStyle.Pill,
                -> {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.CENTER
                binding.root.minimumHeight = 0
                hPadding = elevation10
                vPadding = elevation20
            }

            Button.ButtonStyle.Outlined -> {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.LEFT
                binding.root.minimumHeight = 0
                hPadding = elevation10
                vPadding = elevation20
            }
        }
        // Reassigning the params makes the view request a new layout, which in-place edits alone
        // would not.
        binding.root.layoutParams = layoutParams
        binding.root.setPadding(hPadding, vPadding, hPadding, vPadding)

        val textSize = when (buttonVisualItem.button.style) {
            Button.ButtonStyle.ShadowedWide,
            Button.ButtonStyle.Wide,
            Button.ButtonStyle.Link,
            -> R.dimen.content_large

            Button.ButtonStyle.ShadowedPill,
            Button.ButtonStyle.Pill,
                -> R.dimen.content

            Button.ButtonStyle.Outlined -> R.dimen.medium
        }
        // Pixel units are used because getDimension already returns pixels; the default sp unit
        // would scale them a second time.
        binding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(textSize))

        val backgroundResource = when (buttonVisualItem.button.style) {
            Button.ButtonStyle.ShadowedWide,
            Button.ButtonStyle.Wide,
                -> R.drawable.rounded_ripple_white_background

            Button.ButtonStyle.ShadowedPill,
            Button.ButtonStyle.Pill,
            -> R.drawable.round_badge_48_ripple

            Button.ButtonStyle.Outlined -> R.drawable.outlined_ripple_background
            Button.ButtonStyle.Link -> R.drawable.rounded_empty_button_no_borders
        }
        binding.root.background = ContextCompat.getDrawable(context, backgroundResource)

        // Outlined and link backgrounds keep their drawable's own colors. Other styles are tinted
        // with SRC_IN, which paints the drawable's shape in foregroundColor, or in
        // upsell_button_background when foregroundColor is null.
        if (buttonVisualItem.button.style == Button.ButtonStyle.Outlined
            || buttonVisualItem.button.style == Button.ButtonStyle.Link
        ) {
            binding.root.background.colorFilter = null
        } else {
            buttonVisualItem.button.foregroundColor?.let { foregroundColor ->
                binding.root.background.colorFilter =
                    PorterDuffColorFilter(foregroundColor.get(context), PorterDuff.Mode.SRC_IN)
            } ?: run {
                binding.root.background.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.upsell_button_background),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        // Title and subtitle text take the button's backgroundColor, falling back to white when it
        // is null.
        buttonVisualItem.button.backgroundColor?.let { backgroundColor ->
            binding.title.setTextColor(backgroundColor.get(context))
            binding.subtitle.setTextColor(backgroundColor.get(context))
        } ?: run {
            binding.title.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.subtitle.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
    }
}
