/*
 * Renders an ImageViewModel from one of four sources: a local drawable by name, a route icon from
 * IconRepository, a remote URL through Picasso, or a symbol handed back to the caller. applyModel
 * branches on the image type and reports results through the optional ImageLoadListener. Each
 * branch sets or clears the color filter, so a reused view does not keep an earlier tint.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.belsavik.justride.sdk.ui.configuration.setTintColor
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageColorScheme
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.droid.shared.util.IconRepository
import com.calvalio.droid.shared.util.ImageType
import com.calvalio.droid.shared.util.ThemeHelper
import androidx.core.content.ContextCompat
import math.MathUtils

class TransitImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    /**
     * Passes no listener, so load results are dropped and symbols are never drawn.
     */
    fun setImageModel(imageItem: ImageViewModel) {
        applyModel(imageItem, null)
    }

    fun applyModel(iv: ImageViewModel, imageLoadListener: ImageLoadListener?) {
        // An empty name returns before anything changes, so the previous image, alpha and tint
        // stay.
        if (iv.name.isEmpty()) {
            return
        }
        // The model's scale is used as the view's alpha.
        alpha = iv.scale.toFloat()
        when (iv.imageType) {
            ImageViewModel.ImageType.LOCAL -> {
                val drawable = ImageLoader.getDrawableByName(context, iv.name)
                if (drawable != null) {
                    // Size 0 keeps the drawable's intrinsic size. Otherwise the size is in sp.
                    if (iv.size != 0) {
                        // With WRAP_CONTENT, the view's height is set to the size instead of
                        // scaling the bounds. layoutParams must be non-null here.
                        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            layoutParams.height = MathUtils.roundToInt(DimensionUtils.spToPixels(iv.size.toFloat(), context))
                        } else {
                            val size = DimensionUtils.spToPixels(iv.size.toFloat(), context)
                            // Keeps the aspect ratio. For example, if the size converts to 48 px
                            // and the drawable is 32×16, the width is 48/16×32 = 96.
                            val width = MathUtils.roundToInt(size / drawable.intrinsicHeight * drawable.intrinsicWidth)
                            drawable.setBounds(0, 0, width, MathUtils.roundToInt(size))
                        }
                    }
                    setImageDrawable(drawable)
                }

                val colors = iv.primaryColors
                if (colors == null) {
                    colorFilter = null
                } else {
                    // Checks the drawable currently shown, which may be a previous one if none was found
                    val currentDrawable = this.drawable
                    if (currentDrawable is LayerDrawable) {
                        // Only the ticket icon's first layer is tinted. The view filter is cleared
                        // so the other layers keep their own colors.
                        tintTicketIcon(currentDrawable, iv, colors)
                        colorFilter = null
                    } else {
                        // SRC_IN paints the tint over the drawable's shape and keeps its alpha.
                        setColorFilter(colors.get(context), PorterDuff.Mode.SRC_IN)
                    }
                }
                // Reports success even when no drawable was found by that name.
                imageLoadListener?.onLoaded(true)
            }
            ImageViewModel.ImageType.SYMBOL -> {
                // Symbol drawing is left entirely to the listener; without one, nothing happens.
                imageLoadListener?.onSymbol(iv.name, this)
            }
            ImageViewModel.ImageType.ROUTE -> {
                // The route icon size is given in dp, defaulting to 28.
                val size = if (iv.size > 0) iv.size else 28
                val imageType: ImageType = when (iv.colorScheme) {
                    ImageColorScheme.COLOR -> if (ThemeHelper.isDarkMode) ImageType.COLOR_DARK else ImageType.COLOR_LIGHT
                    ImageColorScheme.MONO -> ImageType.MONO
                    ImageColorScheme.FLOATING -> ImageType.FLOATING
                }
                val iconRepository = IconRepository.of(iv.name)
                iconRepository.setSizeDp(size)
                iconRepository.setImageType(imageType)
                val tintColors = iv.primaryColors
                if (tintColors != null) {
                    iconRepository.setTintColor(tintColors.get(context))
                }
                val borderColors = iv.secondaryColors
                if (borderColors != null) {
                    iconRepository.setBorderColor(borderColors.get(context))
                }
                iconRepository.setLoadingListener { success -> notifyListener(imageLoadListener, success) }
                iconRepository.loadIntoViews(this)
                // MONO icons get their tint with SRC_ATOP. Other schemes get a transparent
                // SRC_ATOP filter, which leaves the pixels unchanged but replaces any earlier
                // tint.
                if (imageType == ImageType.MONO) {
                    val monoColors = iv.primaryColors
                    if (monoColors != null) {
                        setColorFilter(monoColors.get(context), PorterDuff.Mode.SRC_ATOP)
                    } else {
                        setColorFilter(ContextCompat.getColor(context, R.color.transparent))
                    }
                } else {
                    setColorFilter(ContextCompat.getColor(context, R.color.transparent))
                }
            }
            ImageViewModel.ImageType.URL -> {
                // Here iv.size is used directly as pixels, unlike the sp and dp units in the other
                // branches.
                var imageSize = resources.getDimensionPixelSize(R.dimen.cell_small_icon_size)
                if (iv.size > 0) {
                    imageSize = iv.size
                }
                val requestCreator = Picasso.get().load(iv.name)
                        .resize(imageSize, imageSize)
                        .centerInside()
                if (iv.isHighlighted) {
                    // Highlighted images are cropped through CircleTransformation.
                    requestCreator.transform(CircleTransformation(context))
                }
                requestCreator.into(this, ImageLoadCallback(imageLoadListener))
                // Cleared so a tint from an earlier model does not recolor the remote image.
                colorFilter = null
            }
            else -> {}
        }
    }

    /**
     * Acts only on the drawable named icon-ticket, tinting layer 0; other layered drawables stay
     * untinted.
     */
    private fun tintTicketIcon(drawable: LayerDrawable, iv: ImageViewModel, colors: Colors) {
        if (iv.name == "icon-ticket") {
            val backgroundDrawable = drawable.getDrawable(0)
            backgroundDrawable.setTintColor(colors.get(context))
        }
    }

    /**
     * Forwards IconRepository's result. A null listener drops it.
     */
    private fun notifyListener(listener: ImageLoadListener?, success: Boolean) {
        if (listener != null) {
            listener.onLoaded(success)
        }
    }

    /**
     * Adapts Picasso's callback to onLoaded; the error's exception is dropped.
     */
    private class ImageLoadCallback(private val listener: ImageLoadListener?) : Callback {

        override fun onSuccess() {
            listener?.onLoaded(true)
        }

        override fun onError(error: Exception) {
            listener?.onLoaded(false)
        }
    }

    /**
     * onSymbol serves the SYMBOL type only. onLoaded is called by the LOCAL, ROUTE and URL paths.
     */
    interface ImageLoadListener {
        fun onSymbol(name: String, view: ImageView)
        fun onLoaded(success: Boolean)
    }

}
