/*
 * Draws two concentric circles in the bounds: a ring-coloured disc and, on top, a smaller disc in
 * the set colour, with the drawable's alpha scaled into both.
 */
package drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.calvalio.CAL.R

/**
 * The "now" marker the minibar slides along its timebar: a dot in the timebar's colour inside a
 * ring of the background colour, centred in the bounds.
 */
class TimebarIndicatorDrawable(context: Context) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ringColor = ContextCompat.getColor(context, R.color.background_level_2)
    private val ringWidth = context.resources.getDimensionPixelSize(R.dimen.color_polyline_size).toFloat()
    private var color = android.graphics.Color.BLACK
    private var indicatorAlpha = 255

    fun setColor(color: Int) {
        this.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // The smaller side decides the size: 20x30 bounds give radius 10.
        val radius = minOf(bounds.width(), bounds.height()) / 2f
        if (radius <= 0f) return
        paint.color = ringColor
        // The drawable alpha scales the colour's own alpha: an opaque ring at alpha 128 draws at
        // 255*128/255 = 128.
        paint.alpha = android.graphics.Color.alpha(ringColor) * indicatorAlpha / 255
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint)
        // The colour is set before the alpha because setting the colour also replaces the paint's
        // alpha.
        paint.color = color
        paint.alpha = android.graphics.Color.alpha(color) * indicatorAlpha / 255
        // The inner radius is floored at 0, so a ring wider than the radius leaves no coloured
        // dot.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), (radius - ringWidth).coerceAtLeast(0f), paint)
    }

    override fun setAlpha(alpha: Int) {
        // The stored alpha is used at the next draw.
        indicatorAlpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
