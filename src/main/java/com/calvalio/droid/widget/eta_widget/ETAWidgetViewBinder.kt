/*
 * Builds the RemoteViews for an instant-ETA home screen widget and pushes them to the launcher
 * through AppWidgetManager. updateWidget draws a placeholder state made of tinted empty shapes.
 * updateView fills the layout from an InstantETAWidget model: texts, colors, avatar, image
 * overlays, travel modes and click intents. Both pick a big or small layout from the widget's
 * reported minimum width, and both first call initColors so the two theme colors are current. They
 * share one Paint and one EtaOverlayBuilder, and each call builds a fresh root that replaces the
 * widget's whole content.
 */
package com.calvalio.droid.widget.eta_widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.widget.FoundInstantETAWidget
import com.calvalio.droid.shared.model.cpp.widget.InstantETAWidget
import com.calvalio.droid.shared.model.cpp.widget.MissingFavoriteETAWidget
import com.calvalio.droid.shared.model.cpp.widget.TravelMode
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.droid.shared.util.MapMarkerRenderer
import com.calvalio.droid.shared.util.SmartStringFormatter
import com.calvalio.droid.shared.util.ThemeHelper
import androidx.core.content.ContextCompat

/**
 * Turns widget models into RemoteViews. openDeepLink maps a deep-link path to the PendingIntent
 * fired on tap; it is used for the main element and for each travel mode that has secondaryText.
 */
class ETAWidgetViewBinder(
    private val context: Context,
    private val appWidgetManager: AppWidgetManager,
    private val openDeepLink: (String) -> PendingIntent,
) {

    private val widgetBitmapHelper: EtaOverlayBuilder
    /**
     * Shared by every createModeBackground call, which resets it before drawing so no earlier
     * style carries over.
     */
    private var paint: Paint

    /**
     * Both start at 0 and hold real values only after initColors, which runs at construction and
     * again at the start of each update.
     */
    private var primaryColor: Int = 0
    private var accentColor: Int = 0

    init {
        widgetBitmapHelper = EtaOverlayBuilder(context)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        initColors()
    }

    /**
     * Callers pass the minimum width already converted to pixels. Widths at or above
     * widget_eta_max_medium_width get the 5 container, narrower ones the 4 container. The big
     * content layout is then nested inside widget_instant_big_container.
     */
    private fun createBigLayout(appWidgetMaxWidth: Int): RemoteViews {
        val layoutResId =
            if (appWidgetMaxWidth >= context.resources.getDimensionPixelSize(R.dimen.widget_eta_max_medium_width)) {
                R.layout.widget_instant_eta_big_5_container
            } else {
                R.layout.widget_instant_eta_big_4_container
            }

        val container = RemoteViews(context.packageName, layoutResId)
        container.addView(
            R.id.widget_instant_big_container,
            RemoteViews(context.packageName, R.layout.widget_instant_eta_big)
        )
        return container
    }

    /**
     * The rounded rectangle spans the whole padded bitmap. For example, a 40px mode size with 4px
     * padding gives a 48x48 shape in primaryColor; callers tint it afterwards with a color filter.
     * A new bitmap is allocated on every call.
     */
    private fun createModeBackground(context: Context): Bitmap {
        val iconSizeMode = context.resources.getDimensionPixelSize(R.dimen.widget_eta_mode_size)
        val radiusMode = context.resources.getDimension(R.dimen.widget_background_corner)
        val paddingModePx =
            context.resources.getDimensionPixelSize(R.dimen.quarter_material_margin)

        val iconBitmap = Bitmap.createBitmap(iconSizeMode, iconSizeMode, Bitmap.Config.ARGB_8888)
        val finalMode =
            Bitmap.createBitmap(iconBitmap.getWidth() + paddingModePx * 2, iconBitmap.getHeight() + paddingModePx * 2, Bitmap.Config.ARGB_8888)
        val resultCanvasMode = Canvas(finalMode)
        // reset also clears anti-aliasing, so it is switched back on before the color is set.
        paint.reset()
        paint.isAntiAlias = true
        paint.setColor(primaryColor)
        resultCanvasMode.drawRoundRect(
            0f,
            0f,
            finalMode.width.toFloat(),
            finalMode.height.toFloat(),
            radiusMode,
            radiusMode,
            paint
        )
        resultCanvasMode.drawBitmap(
            iconBitmap,
            paddingModePx.toFloat(),
            paddingModePx.toFloat(),
            null
        )
        return finalMode
    }

    data class WidgetRootPadding(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    )

    /**
     * Converts the dp width to pixels and compares it with widget_eta_small_size in pixels. Wider
     * widgets get 24dp on the left and right and none vertically; others get no padding. For
     * example, at density 2 a 110dp width is 220px, and if the small size is 200px the padding is
     * 48px per side.
     */
    private fun computePadding(appWidgetMaxWidth: Int): WidgetRootPadding {
        return if (DimensionUtils.dpToPixelsInt(appWidgetMaxWidth, context) > context.resources.getDimension(R.dimen.widget_eta_small_size)) {
            val padding = DimensionUtils.dpToPixelsInt(24, context)
            WidgetRootPadding(padding, 0, padding, 0)
        } else {
            WidgetRootPadding(0, 0, 0, 0)
        }
    }

    /**
     * Adds count placeholder views to modesContainer, so a count of 0 or less adds nothing. A null
     * color or alpha leaves the layout's own value in place.
     */
    private fun addModePlaceholders(
        modesRemoteViews: RemoteViews,
        count: Int,
        color: Int?,
        alpha: Int?
    ) {
        for (i in 1..count) {
            val modeView = RemoteViews(context.packageName, R.layout.widget_eta_mode_placeholder)
            color?.let {
                modeView.setInt(R.id.modeBackground, "setColorFilter", it)
            }
            alpha?.let {
                modeView.setInt(R.id.modeBackground, "setAlpha", it)
            }
            modesRemoteViews.addView(R.id.modesContainer, modeView)
        }
    }

    /**
     * Only LOCAL images are handled; any other type leaves the view unchanged. If the drawable is
     * not found, no bitmap or filter is set, but alpha is still applied from scale. For example,
     * scale 0.5 gives (255*0.5).toInt() = 127.
     */
    private fun applyModeIcon(
        views: RemoteViews,
        viewId: Int,
        img: ImageViewModel,
    ) {
        if (img.imageType == ImageViewModel.ImageType.LOCAL) {
            val drawable = ImageLoader.getDrawableByName(context, img.name)
            if (drawable != null) {
                val bitmap = ImageLoader.toBitmap(drawable)
                val colors = img.primaryColors
                // With no primary colors, a transparent filter is set so no tint from an earlier
                // binding remains on the icon.
                if (colors == null) {
                    views.setInt(
                        viewId,
                        "setColorFilter",
                        ContextCompat.getColor(context, R.color.transparent)
                    )
                } else {
                    views.setInt(viewId, "setColorFilter", colors.get(context))
                }
                views.setBitmap(viewId, "setImageBitmap", bitmap)
            }
            views.setInt(viewId, "setAlpha", ((255 * img.scale).toInt()))
        }
    }

    /**
     * Makes the container visible and empties it before adding views, so a repeated call does not
     * stack old modes. The return inside the loop leaves this whole method on the fifth mode; the
     * placeholder step would add nothing in that case anyway.
     */
    private fun addTravelModes(modesRemoteViews: RemoteViews, modes: Array<TravelMode>) {
        modesRemoteViews.setViewVisibility(R.id.modesContainer, View.VISIBLE)
        modesRemoteViews.removeAllViews(R.id.modesContainer)

        // At most four modes are shown; free slots are filled with placeholders below
        modes.forEachIndexed { index, mode ->
            if (index > 3) return
            // A mode with secondaryText gets the elevated layout and a click intent built from
            // that text. A mode without it uses the placeholder layout and is not clickable.
            val modeView = if (mode.secondaryText != null) {
                RemoteViews(context.packageName, R.layout.widget_eta_mode_elevated)
            } else {
                RemoteViews(context.packageName, R.layout.widget_eta_mode_placeholder)
            }
            applyModeIcon(modeView, R.id.modeIcon, mode.icon)
            // The primaryColor shape is then recolored by the filter below with the mode's own
            // background color.
            modeView.setBitmap(
                R.id.modeBackground,
                "setImageBitmap",
                this.createModeBackground(context)
            )
            modeView.setInt(
                R.id.modeBackground,
                "setColorFilter",
                mode.backgroundColor.get(context)
            )
            modeView.setTextViewText(R.id.modeEta, mode.eta)
            modeView.setTextColor(
                R.id.modeEta,
                mode.textColor.get(context)
            )
            // The accessibility label is set on etaButton, the same view that receives the click
            // intent.
            modeView.setContentDescription(
                R.id.etaButton,
                SmartStringFormatter.getContentDescription(
                    mode.accessibilityLabel,
                    context
                )
            )
            mode.secondaryText?.let {
                modeView.setOnClickPendingIntent(R.id.etaButton, openDeepLink(it))
            }
            modesRemoteViews.addView(R.id.modesContainer, modeView)
        }

        // Fills the row up to four. For example, two modes get two placeholders tinted accentColor
        // at alpha 25 out of 255.
        if (modes.size < 4) {
            addModePlaceholders(modesRemoteViews, 4 - modes.size, accentColor, 25)
        }
    }

    /**
     * The theme is applied before the attributes are resolved, so colorPrimary and colorAccent
     * come from that theme.
     */
    private fun initColors() {

        ThemeHelper.applyTheme(context)
        primaryColor = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary)
        accentColor = ColorUtils.resolveThemeColor(context, R.attr.colorAccent)
    }

    /**
     * Renders the loading look for one widget id. If the manager has no options, nothing is sent.
     * A missing width option reads as 0, which selects the small layout.
     */
    fun updateWidget(appWidgetId: Int) {
        initColors()
        val messageView: RemoteViews
        val options = this.appWidgetManager.getAppWidgetOptions(appWidgetId) ?: return
        val minWidthInDp = DimensionUtils.dpToPixelsInt(
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
            context
        )
        val root = RemoteViews(this.context.packageName, R.layout.widget_instant_eta_layout)
        root.removeAllViews(R.id.widget_instant_eta_container)
        // Derived from primaryColor with the three offsets shown and used to tint every
        // placeholder shape in this method, so they stand apart from the primaryColor background.
        val placeHolderFilter: Int = ColorUtils.adjustHsv(primaryColor, 0f, -0.03f, 0.1f)
        // The big branch shows four tinted placeholder modes and pads the root container. The
        // small branch pads etaRoot inside its own layout.
        if (minWidthInDp >= context.resources.getDimensionPixelSize(R.dimen.widget_eta_min_medium_width)) {
            messageView = createBigLayout(minWidthInDp)
            messageView.setViewVisibility(R.id.modesContainer, View.VISIBLE)
            messageView.removeAllViews(R.id.modesContainer)
            addModePlaceholders(messageView, 4, placeHolderFilter, null)
            // computePadding receives the raw dp option, not minWidthInDp, because it does its own
            // conversion.
            val padding = computePadding(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH))
            root.setViewPadding(
                R.id.widget_instant_eta_container,
                padding.left,
                padding.top,
                padding.right,
                padding.bottom
            )

        } else {
            messageView =
                RemoteViews(context.packageName, R.layout.widget_instant_eta_small)
            val padding = computePadding(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH))
            messageView.setViewPadding(
                R.id.etaRoot,
                padding.left,
                padding.top,
                padding.right,
                padding.bottom
            )
        }

        messageView.setInt(
            R.id.etaBackground,
            "setColorFilter",
            primaryColor
        )
        // Null is passed as the icon because this state has no favorite to show.
        messageView.setBitmap(
            R.id.favoriteIcon,
            "setImageBitmap",
            MapMarkerRenderer.createAvatarBitmap(context, null)
        )
        messageView.setViewVisibility(R.id.placeHolderETAValue, View.VISIBLE)
        messageView.setViewVisibility(R.id.placeHolderFavoriteName, View.VISIBLE)
        messageView.setViewVisibility(R.id.imagesOverlayContainer, View.VISIBLE)
        messageView.setInt(R.id.placeHolderFavoriteName, "setColorFilter", placeHolderFilter)
        messageView.setInt(R.id.placeHolderETAValue, "setColorFilter", placeHolderFilter)

        val bitmapText = RemoteViews(
            this.context.packageName,
            R.layout.widget_overlay_image_text_image
        )
        bitmapText.setViewVisibility(R.id.serviceNameBackground, View.VISIBLE)
        val serviceWidthOverlay =
            context.resources.getDimensionPixelSize(R.dimen.widget_overlay_min_size_without_padding)
        // A blank square of the overlay minimum size is rounded and tinted by makeRoundedBitmap to
        // act as the service-name placeholder.
        val serviceNameBitmap =
            Bitmap.createBitmap(serviceWidthOverlay, serviceWidthOverlay, Bitmap.Config.ARGB_8888)
        bitmapText.setBitmap(
            R.id.serviceNameBackground,
            "setImageBitmap",
            widgetBitmapHelper.makeRoundedBitmap(context, serviceNameBitmap, placeHolderFilter)
        )
        bitmapText.setViewVisibility(R.id.serviceNameContainer, View.VISIBLE)
        messageView.addView(R.id.imagesOverlayContainer, bitmapText)
        root.addView(R.id.widget_instant_eta_container, messageView)
        // Replaces everything the widget showed before with the new root.
        appWidgetManager.updateAppWidget(appWidgetId, root)
    }

    /**
     * The widget id comes from resolvedIndex; when that or the options are null, nothing is drawn.
     * Layout, texts and colors are always set before the type-specific branch, so that branch can
     * override text size, max lines and etaValue visibility.
     */
    fun updateView(instantETAWidget: InstantETAWidget) {
        initColors()
        val messageView: RemoteViews
        val appWidgetId = instantETAWidget.resolvedIndex ?: return
        val options = this.appWidgetManager.getAppWidgetOptions(appWidgetId) ?: return
        val minWidthInDp = DimensionUtils.dpToPixelsInt(
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
            context
        )
        val root = RemoteViews(this.context.packageName, R.layout.widget_instant_eta_layout)
        root.removeAllViews(R.id.widget_instant_eta_container)
        val isMedium =
            minWidthInDp >= context.resources.getDimensionPixelSize(R.dimen.widget_eta_min_medium_width)
        // Resets the builder for this width and these colors before setImageOverlays and
        // updateOverlay use it.
        widgetBitmapHelper.resetLayout(minWidthInDp, primaryColor, accentColor)
        if (isMedium) {
            messageView = createBigLayout(minWidthInDp)
            // In the big layout, a non-empty etaText shows a plain message and hides the modes. An
            // empty one hides the message, and the travel modes are added further down under the
            // same condition.
            if (instantETAWidget.etaText.isNullOrEmpty()) {
                messageView.setViewVisibility(R.id.simpleMessage, View.GONE)
            } else {
                messageView.setViewVisibility(R.id.modesContainer, View.GONE)
                messageView.setViewVisibility(R.id.simpleMessage, View.VISIBLE)
                messageView.setTextViewText(R.id.simpleMessage, instantETAWidget.etaText)
            }
        } else {
            messageView =
                RemoteViews(context.packageName, R.layout.widget_instant_eta_small)
            val padding = computePadding(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH))
            messageView.setViewPadding(
                R.id.etaRoot,
                padding.left,
                padding.top,
                padding.right,
                padding.bottom
            )
        }

        messageView.setInt(
            R.id.etaBackground,
            "setColorFilter",
            primaryColor
        )
        messageView.setTextColor(R.id.etaValue, accentColor)
        messageView.setTextColor(R.id.simpleMessage, accentColor)
        messageView.setContentDescription(
            R.id.etaElem, SmartStringFormatter.getContentDescription(
                instantETAWidget.accessibilityLabel,
                context
            )
        )
        // Starts at two lines; the found branch lowers it to one because the ETA value is also
        // shown.
        messageView.setInt(R.id.favoriteName, "setMaxLines", 2)
        messageView.setTextViewText(R.id.favoriteName, instantETAWidget.description)
        messageView.setTextColor(
            R.id.favoriteName,
            instantETAWidget.descriptionColors.get(context)
        )
        messageView.setBitmap(
            R.id.favoriteIcon,
            "setImageBitmap",
            MapMarkerRenderer.createAvatarBitmap(context, instantETAWidget.icon)
        )

        widgetBitmapHelper.setImageOverlays(messageView, instantETAWidget.imagesOverlay)

        // Taps on the main element open the model's deep-link path.
        messageView.setOnClickPendingIntent(
            R.id.etaElem,
            openDeepLink(instantETAWidget.deepLinkPath)
        )


        if (isMedium && instantETAWidget.etaText.isNullOrEmpty()) {
            addTravelModes(messageView, instantETAWidget.travelModes)
        }
        when (instantETAWidget) {
            is FoundInstantETAWidget -> {
                // The found state shows the ETA value, uses the smaller description text size and
                // keeps the name on one line.
                messageView.applyFoundState(instantETAWidget)
                messageView.setTextViewTextSize(
                    R.id.favoriteName,
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimension(R.dimen.widget_description_size)
                )
                messageView.setInt(R.id.favoriteName, "setMaxLines", 1)
                messageView.setViewVisibility(R.id.etaValue, View.VISIBLE)
                messageView.setTextViewText(R.id.etaValue, instantETAWidget.eta)
                // The callback re-runs updateView with the same model, rebuilding and resending
                // every view rather than patching the ones already sent.
                widgetBitmapHelper.updateOverlay(
                    messageView,
                    instantETAWidget.serviceNameOverlay
                ) {
                    updateView(instantETAWidget)
                }
            }

            is MissingFavoriteETAWidget -> {
                // Without a found favorite, the ETA value is hidden and the name uses the larger
                // content text size.
                messageView.setViewVisibility(R.id.etaValue, View.GONE)
                messageView.setTextViewTextSize(
                    R.id.favoriteName, TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimension(R.dimen.content)
                )
            }

            else -> {
                // Any other widget type gets the same treatment as a missing favorite.
                messageView.setViewVisibility(R.id.etaValue, View.GONE)
                messageView.setTextViewTextSize(
                    R.id.favoriteName, TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimension(R.dimen.content)
                )
            }
        }
        root.addView(R.id.widget_instant_eta_container, messageView)
        this.appWidgetManager.updateAppWidget(appWidgetId, root)
    }

    private fun RemoteViews.applyFoundState(widget: InstantETAWidget) {
    }
}
