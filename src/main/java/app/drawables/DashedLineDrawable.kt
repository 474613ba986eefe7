/*
 * Draws one horizontal dashed stroke through the vertical center of its bounds. The stroke width,
 * dash sizes and color are read from resources once in the constructor. setBounds rebuilds the
 * path every time the bounds change, and draw only strokes that path.
 */
package app.drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.calvalio.CAL.R
import androidx.core.content.ContextCompat

class DashedLineDrawable(context: Context) : Drawable() {
    private val paint: Paint
    /**
     * Assigned only in setBounds, so calling draw before any bounds are set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var path: Path
    private val strokeWidth: Int

    init {
        val dashSeparation =
            context.resources.getDimensionPixelSize(R.dimen.dash_separation)
        val dashWidth =
            context.resources.getDimensionPixelSize(R.dimen.go_obd_dash_width)
        this.strokeWidth =
            context.resources.getDimensionPixelOffset(R.dimen.stroke_width)
        this.paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        this.paint.strokeWidth = strokeWidth.toFloat()
        this.paint.strokeCap = Paint.Cap.ROUND
        this.paint.style = Paint.Style.STROKE
        this.paint.color = ContextCompat.getColor(context, R.color.timebar_wait_dot)
        // The intervals are drawn length, then gap length, where the gap is the dash width plus
        // the separation. For example, a width of 4 and a separation of 6 give 4 px on and 10 px
        // off, so the pattern repeats every 14 px. The round caps extend each dash into its gap by
        // half the stroke width.
        this.paint.pathEffect =
            DashPathEffect(floatArrayOf(dashWidth.toFloat(), (dashWidth + dashSeparation).toFloat()), 0f)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        // Horizontal line through the vertical center, inset so the round caps stay inside
        val centerY = ((top.toFloat() + bottom.toFloat()) / 2)
        path = Path()
        // Each end is inset by half the stroke width, using integer division, so the round caps
        // stay within the bounds. With bounds 0 to 100 and a 6 px stroke, the line runs from 3 to
        // 97.
        path.moveTo((left + this.strokeWidth / 2).toFloat(), centerY)
        path.lineTo((right - this.strokeWidth / 2).toFloat(), centerY)
    }

    override fun setColorFilter(cf: ColorFilter?) {
        paint.colorFilter = cf
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
