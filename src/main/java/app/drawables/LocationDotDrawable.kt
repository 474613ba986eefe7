/*
 * Draws a location marker as concentric circles centered in its bounds. First comes an optional
 * border disc at the full radius, which can cast a shadow. Then comes a disc at 90% of the radius.
 * A selected marker also gets a fill-colored disc at 80%, which leaves a ring in the selected
 * color. The radius is half the width. The stored alpha is applied again after each color change,
 * because setting the paint color also replaces its alpha.
 */
package app.drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.calvalio.CAL.R
import androidx.core.content.ContextCompat

class LocationDotDrawable(
    context: Context, pColor: Int, private var borderColor: Int, private var selected: Boolean,
    private val hasShadow: Boolean, private val shadowRadius: Float,
) : Drawable() {
    private var fillColor: Int = 0
    private var alpha = 255

    private val paint: Paint
    private val selectedColor: Int
    private val shadowColor: Int

    private val innerScale = 0.9f
    private val ringScale = 0.8f

    init {
        this.fillColor = pColor
        this.paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        this.selectedColor = ContextCompat.getColor(context, R.color.current_location)
        shadowColor = ContextCompat.getColor(context, R.color.shadow_color)
    }

    override fun draw(canvas: Canvas) {
        val radius = bounds.width() / 2f

        // A border color of 0 skips the border disc entirely.
        if (borderColor != 0) {
            paint.color = borderColor
            paint.alpha = alpha
            if(hasShadow) {
                // The shadow is offset downward by a tenth of the width, for example 4 px for a 40
                // px marker. It is cleared right after the border so the inner discs do not cast
                // one.
                paint.setShadowLayer(shadowRadius, 0f, bounds.width().toFloat() / 10, shadowColor)
            }
            canvas.drawCircle(bounds.width() / 2f, bounds.height() / 2f, radius, paint)
            paint.clearShadowLayer()
        }

        // When selected, this disc uses selectedColor, and the smaller fill disc drawn next leaves
        // a ring. With a radius of 20, the ring spans radii 16 to 18 and the border spans 18 to
        // 20.
        paint.color = if (selected) selectedColor else fillColor
        paint.alpha = alpha
        canvas.drawCircle(
            bounds.width() / 2f,
            bounds.height() / 2f,
            innerScale * radius,
            paint
        )

        if (selected) {
            paint.color = fillColor
            paint.alpha = alpha
            canvas.drawCircle(
                bounds.width() / 2f,
                bounds.height() / 2f,
                radius * ringScale,
                paint
            )
        }
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        invalidateSelf()
    }

    /**
     * Color filters are ignored, so the paint keeps its own colors.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    /**
     * A tint replaces the fill color directly rather than going through the framework tint list.
     */
    override fun setTint(tint: Int) {
        this.fillColor = tint
        invalidateSelf()
    }
}
