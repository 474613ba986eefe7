/*
 * Builds rectangular GradientDrawable backgrounds from a colour, corner radii given in dp and an
 * optional stroke, and stacks two of them in a LayerDrawable to draw a drop shadow. Every public
 * builder goes through the private create(color, strokeColor, strokeWidth), which fixes the shape
 * and fill, and then sets either one uniform corner radius or four per-corner radii. Each dp value
 * is passed through the DisplayMetrics dpToPx extension held by the instance.
 */
package com.belsavik.justride.sdk.ui.configuration

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.DisplayMetrics
import com.belsavik.justride.sdk.ui.dpToPx

class DrawableFactory(private val displayMetrics: DisplayMetrics) {

    fun create(color: Int, radius: Float): Drawable {
        val radiusInPx = displayMetrics.dpToPx(radius)
        // Passing a null stroke colour selects the private builder, so this drawable never gets a
        // stroke.
        val backgroundDrawable = create(color, null)
        backgroundDrawable.cornerRadius = radiusInPx

        return backgroundDrawable
    }

    fun createDrawableWithShadow(color: Int, shadowColor: Int, radius: Float): Drawable {
        val topShadow = create(color, radius)
        val bottomShadow = create(shadowColor, radius)
        // An offset needs to be applied otherwise the entire shape of the background drawable is hidden by its backmost shape
        val shadowOffset = displayMetrics.dpToPx(2f).toInt()
        // Layers draw in array order, so the shadow sits underneath, and insetting the top layer's
        // bottom edge by shadowOffset leaves that strip of the shadow visible below it.
        return LayerDrawable(arrayOf(bottomShadow, topShadow)).apply {
            setLayerInset(1, 0, 0, 0, shadowOffset)
        }
    }

    @JvmOverloads
    fun create(
        color: Int,
        topLeftRadius: Float,
        topRightRadius: Float,
        bottomRightRadius: Float,
        bottomLeftRadius: Float,
        strokeColor: Int? = null,
        strokeWidth: Float = 1f
    ): Drawable {
        val topLeftRadiusPx: Float = displayMetrics.dpToPx(topLeftRadius)
        val topRightRadiusPx: Float = displayMetrics.dpToPx(topRightRadius)
        val bottomRightRadiusPx: Float = displayMetrics.dpToPx(bottomRightRadius)
        val bottomLeftRadiusPx: Float = displayMetrics.dpToPx(bottomLeftRadius)
        // GradientDrawable takes eight values, an x/y radius pair for each corner, going clockwise
        // from top-left.
        val radii = floatArrayOf(
            topLeftRadiusPx, topLeftRadiusPx,
            topRightRadiusPx, topRightRadiusPx,
            bottomRightRadiusPx, bottomRightRadiusPx,
            bottomLeftRadiusPx, bottomLeftRadiusPx
        )
        return create(color, strokeColor, strokeWidth).apply { cornerRadii = radii }
    }

    private fun create(
        color: Int,
        strokeColor: Int?,
        strokeWidth: Float = 1f
    ): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color)

        // No stroke is drawn when there is no colour or the width is zero or negative; the pixel
        // width is truncated by toInt, so 2.7 px becomes 2.
        if (strokeColor != null && strokeWidth > 0) {
            drawable.setStroke(displayMetrics.dpToPx(strokeWidth).toInt(), strokeColor)
        }

        return drawable
    }
}
