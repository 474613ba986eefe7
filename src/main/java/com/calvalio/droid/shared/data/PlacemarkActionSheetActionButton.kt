/*
 * Builds a tappable action row for a placemark's action sheet by inflating a bottom-sheet button
 * layout into a FrameLayout and styling it from colors, texts and layout keywords. Two entry
 * points feed one private bind step. setAction takes an ActionViewModel and a ready Runnable. The
 * nested Builder derives colors from a MapLayerAction or its MapLayer and fetches a subtitle from
 * the layer's handler. Both swap the raw transit green for the theme's colors before binding, and
 * bind relies on the child views that each constructor inflates first.
 */
package com.calvalio.droid.shared.data

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.belsavik.justride.sdk.ui.configuration.setTintColor
import com.calvalio.CAL.R
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.service.MapBusinessService
import com.calvalio.droid.shared.data.js_package.JsPackageService
import com.calvalio.droid.shared.layer.MapLayerActionHandler
import com.calvalio.droid.shared.layer.MapLayerActionProvider
import com.calvalio.droid.shared.model.cpp.ActionType
import com.calvalio.droid.shared.model.cpp.MapLayer
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.util.DimensionUtils
import views.setDebouncedClickListener

class PlacemarkActionSheetActionButton : FrameLayout {
    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
    }

    /**
     * Layout keywords are applied in list order, so the last of "reward", "chevron" or "deep-link"
     * decides which accessory shows. "outline" replaces the background tinted above, and unknown
     * keywords are ignored.
     */
    private fun bind(tint: Int, textColor: Int, onClick: Runnable?, title: String?, subtitle: String?, rightAccessoryTitle: String?, layouts: List<String>) {
        val container = findViewById<ConstraintLayout>(R.id.constraintContainer)
        container.background.setTint(tint)
        // White text keeps the layout's own image and screens it with the tint, while any other
        // text color swaps in a dark icon and overlays the tint on it.
        if (textColor == Color.WHITE) {
            findViewById<ImageView>(R.id.imageView).setColorFilter(tint, PorterDuff.Mode.SCREEN)
        } else {
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_rupee_black)
            findViewById<ImageView>(R.id.imageView).setImageDrawable(drawable)
            findViewById<ImageView>(R.id.imageView).setColorFilter(tint, PorterDuff.Mode.OVERLAY)
        }
        val view = findViewById<ConstraintLayout>(R.id.constraintContainer)

        // A null onClick leaves the container with a listener that does nothing when tapped.
        view.setDebouncedClickListener(2000) {
            onClick?.run()
        }


        findViewById<TextView>(R.id.textView).setTextColor(textColor)
        findViewById<TextView>(R.id.textView).text = title

        findViewById<TextView>(R.id.subtitleView).setTextColor(textColor)
        // A null or empty subtitle collapses its view. A present one raises the container's
        // minimum height to 60 sp in pixels.
        if (!TextUtils.isEmpty(subtitle)) {
            findViewById<TextView>(R.id.subtitleView).text = subtitle
            findViewById<ConstraintLayout>(R.id.constraintContainer).minimumHeight = DimensionUtils.spToPixelsInt(60, context)
        } else {
            findViewById<TextView>(R.id.subtitleView).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.rightAccessoryImage).setColorFilter(textColor)

        // Accessories start hidden and only a matching keyword below shows one, so an empty
        // layouts list gives a row with no right accessory.
        hideRightAccessory()

        for (layout in layouts) {
            when (layout) {
                "chevron" -> setRightImage(R.drawable.detail_disclosure)

                "deep-link" -> setRightImage(R.drawable.request_ride_icon)

                "reward" ->
                    if (TransitLib.areRewardsAvailable()) {
                        // Shown only when TransitLib reports rewards as available; otherwise this
                        // keyword changes nothing.
                        showRewardAccessory()
                        findViewById<TextView>(R.id.rewardpointtextview).setTextColor(textColor)
                        findViewById<TextView>(R.id.rewardpointtextview).text = rightAccessoryTitle
                    }

                "outline" -> {
                    // Outline style moves the tint onto the title and accessory and gives the
                    // container a transparent fill with a tinted border.
                    findViewById<TextView>(R.id.textView).setTextColor(tint)

                    findViewById<ImageView>(R.id.rightAccessoryImage).setColorFilter(tint)

                    container.background?.setTintColor(Color.TRANSPARENT)


                    // The new background is a layer stack of a rounded one_dp stroke in the tint
                    // color, with the theme's selectable-item ripple drawn on top.
                    val roundedRect = GradientDrawable()
                    roundedRect.cornerRadius = context.resources.getDimension(R.dimen.five_o_corner_radius)
                    roundedRect.setStroke(context.resources.getDimensionPixelSize(R.dimen.one_dp), tint)
                    val attrs = intArrayOf(android.R.attr.selectableItemBackground)
                    val ta = context.obtainStyledAttributes(attrs)
                    val ripple = ta.getDrawable(0)
                    val shapes = arrayOf(roundedRect, ripple)

                    val layerDrawable = LayerDrawable(shapes)
                    // The ripple is read before recycle, since a TypedArray cannot be used after
                    // it is recycled.
                    ta.recycle()

                    findViewById<ConstraintLayout>(R.id.constraintContainer).background = layerDrawable
                    elevation = 0f
                }
            }
        }
    }

    private fun hideRightAccessory() {
        findViewById<View>(R.id.rightAccessory).visibility = View.GONE
        findViewById<FrameLayout>(R.id.rightAccessoryHolder).visibility = View.GONE
    }

    private fun showRightAccessory() {
        findViewById<View>(R.id.rightAccessory).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.rightAccessoryHolder).visibility = View.VISIBLE
    }

    private fun showRewardAccessory() {
        showRightAccessory()
        findViewById<LinearLayout>(R.id.rewardAccessory).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.rightAccessoryImage).visibility = View.GONE
    }

    private fun setRightImage(resId: Int) {
        showRightAccessory()
        findViewById<LinearLayout>(R.id.rewardAccessory).visibility = View.GONE
        findViewById<ImageView>(R.id.rightAccessoryImage).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.rightAccessoryImage).setImageResource(resId)
    }

    /**
     * A disabled container ignores taps and is drawn at 30% opacity.
     */
    fun setButtonEnabled(enabled: Boolean) {
        findViewById<ConstraintLayout>(R.id.constraintContainer).isEnabled = enabled
        findViewById<ConstraintLayout>(R.id.constraintContainer).alpha = if (enabled) 1f else .3f
    }

    fun inflateLayout(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.bottom_sheet_button, this)
    }

    fun setAction(action: ActionViewModel, runnableAction: Runnable) {
        // Missing view-model colors fall back to the theme's primary and accent colors.
        var tint: Int = action.backgroundColor?.get(context) ?: ColorUtils.resolveThemeColor(context, R.attr.colorPrimary)
        var textColor: Int = action.foregroundColor?.get(context) ?: ColorUtils.resolveThemeColor(context, R.attr.colorAccent)
        // The row's main text comes from the view model's subtitle field, and subtitle stays null,
        // so bind always collapses the subtitle view.
        val title = action.subtitle
        val rightAccessoryTitle = action.rightAccessoryTitle
        var layouts = action.supportedLayouts
        var subtitle: String? = null

        // An attached map layer action's layout list replaces the view model's. For OPEN_APP with
        // no layouts, "deep-link" is added to that same list, so bind sees it and it stays on the
        // action.
        if (action.mapLayerAction != null) {
            layouts = action.mapLayerAction!!.supportedLayouts
            if (action.mapLayerAction!!.type == ActionType.OPEN_APP && action.mapLayerAction!!.supportedLayouts.isEmpty()) {
                action.mapLayerAction!!.supportedLayouts.add("deep-link")
            }
        }

        // The default transit green is replaced by the theme's colors
        if (tint == ContextCompat.getColor(context, R.color.raw_transitGreen)) {
            tint = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary)
            textColor = ColorUtils.resolveThemeColor(context, R.attr.colorAccent)
        }

        bind(tint, textColor, runnableAction, title, subtitle, rightAccessoryTitle, layouts)

        // Only this path sets a content description. Buttons made by Builder get none from this
        // class.
        contentDescription = action.accessibilityLabel
    }

    /**
     * Setters store state that build reads when called, so setOnClick and setSelected must come
     * before build.
     */
    class Builder(private val context: Context, private val action: MapLayerAction, private val layer: MapLayer) {
        private var onClick: Runnable? = null
        private var selected = false

        /**
         * Only a JsPackageService handler supplies a plan subtitle. Any other handler, or a null
         * plan subtitle, gives an empty string.
         */
        private fun lookupSubtitle(handler: MapLayerActionProvider): String {
            if (handler is JsPackageService) {
                return handler.getPlanSubtitle(layer) ?: ""
            }
            return ""
        }

        fun build(): PlacemarkActionSheetActionButton {
            val button = PlacemarkActionSheetActionButton(context)
            // The context is cast to TransitActivity here, so building with any other context
            // throws ClassCastException.
            val handler = MapBusinessService.getLayerOverlay(layer, context as TransitActivity)
            var tint = resolveColor()
            var textColor = resolveTextColor()
            val title = action.title
            val subtitle = resolveText(handler)
            val rightAccessoryTitle = action.rightAccessoryTitle
            val layouts = action.supportedLayouts

            // The action's own list gains "deep-link", so the change persists on that action for
            // later builds.
            if (action.type == ActionType.OPEN_APP && layouts.isEmpty()) {
                layouts.add("deep-link")
            }

            if (tint == ContextCompat.getColor(context, R.color.raw_transitGreen)) {
                tint = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary)
                textColor = ColorUtils.resolveThemeColor(context, R.attr.colorAccent)
            }

            button.bind(tint, textColor, onClick, title, subtitle, rightAccessoryTitle, layouts)
            return button
        }

        private fun resolveColor(): Int {
            // A color of 0 counts as unset and falls back to the layer's color, and the text color
            // below follows the same rule.
            return if (action.color != 0) action.color else layer.getColor(context)
        }

        private fun resolveTextColor(): Int {
            return if (action.textColor != 0) action.textColor else layer.getTextColor(context)
        }

        fun setOnClick(onClick: Runnable): Builder {
            this.onClick = onClick
            return this
        }

        fun setSelected(isSelected: Boolean): Builder {
            selected = isSelected
            return this
        }

        private fun resolveText(handler: MapLayerActionHandler): String {
            return if (requiresSelection(action)) {
                lookupSubtitle(handler)
            } else ""
        }

        private fun requiresSelection(action: MapLayerAction): Boolean {
            // A subtitle is fetched only for a selected UNLOCK or SELECT_BIKE action. For example,
            // UNLOCK with setSelected(false) shows none.
            return (action.type == ActionType.UNLOCK || action.type == ActionType.SELECT_BIKE) && selected
        }
    }
}
