/*
 * Draws a vertical line down the horizontal center of its bounds, styled from a shared Path model.
 * setPath copies the color, the stroke width and the cap type into the paint and then invalidates.
 * Until setPath is called, the paint keeps its defaults and the half-stroke inset stays 0.
 */
package app.drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.calvalio.droid.shared.model.cpp.Path
import com.calvalio.droid.shared.util.DimensionUtils

class PathDrawable(private val context: Context) : Drawable() {
    private val paint: Paint
    private var halfStrokeWidth: Float = 0f

    init {
        paint = Paint()
        paint.isAntiAlias = true
    }

    private fun drawLine(canvas: Canvas, startX: Float, startY: Float, stopX: Float, stopY: Float) {
        canvas.drawLine(startX, startY, stopX, stopY, paint)
    }

    fun setPath(path: com.calvalio.droid.shared.model.cpp.Path) {
        paint.color = path.color.get(context)
        // The dp width is converted to a whole pixel count first and only then widened to a float.
        paint.strokeWidth = DimensionUtils.dpToPixelsInt(path.strokeWidth, context) *
            1.0f
        // Any cap type other than ROUND becomes SQUARE. Both cap types extend past the endpoints
        // by half the stroke width.
        paint.strokeCap =
            if (path.capType == com.calvalio.droid.shared.model.cpp.Path.CapType.ROUND) Paint.Cap.ROUND else Paint.Cap.SQUARE
        // This is kept for draw, which insets both ends by this amount so the caps stay inside the
        // bounds.
        halfStrokeWidth = paint.strokeWidth / 2
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // With a height of 100 and an 8 px stroke, the line runs from y 4 to y 96.
        drawLine(
            canvas,
            bounds.width() / 2.0f,
            halfStrokeWidth,
            bounds.width() / 2.0f,
            bounds.height().toFloat() * 1.0f - halfStrokeWidth
        )
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        paint.colorFilter = cf
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
