/*
 * Draws a time grid behind time bars. setGrid converts each grid line once into a pixel offset and
 * resolved colours, and draw then paints a full-height line and its title for each cached entry.
 * setAlpha scales each colour's own alpha rather than replacing it. Until setGrid is called,
 * nothing is drawn.
 */
package app.drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarGrid
import com.calvalio.droid.shared.util.DimensionUtils

/**
 * Background of the trip planner's time bars: one vertical line per grid line, at its position
 * (in dp along the time axis), with the line's title at the top.
 */
class TimebarBackgroundDrawable(context: Context) : Drawable() {
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Per line: x offset in pixels from the left edge, line colour, and the title with its colour.
     */
    private var lines: List<Triple<Float, Int, Pair<String, Int>>> = emptyList()
    private var alphaValue = 255

    init {
        linePaint.strokeWidth = DimensionUtils.dpToPixels(1f, context)
        textPaint.textSize = DimensionUtils.dpToPixels(10f, context)
    }

    fun setGrid(grid: TimebarGrid, context: Context) {
        // Null entries in the grid are dropped.
        lines = grid.lines.filterNotNull().map {
            Triple(
                DimensionUtils.dpToPixels(it.position.toFloat(), context),
                it.color.get(context),
                Pair(it.title, it.titleColor.get(context))
            )
        }
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val top = bounds.top.toFloat()
        for ((x, color, title) in lines) {
            linePaint.color = color
            // Setting color also resets alpha, so alpha is set after it. Example: a colour with
            // alpha 128 at drawable alpha 128 draws at 128 × 128 / 255 = 64.
            linePaint.alpha = Color.alpha(color) * alphaValue / 255
            canvas.drawLine(bounds.left + x, top, bounds.left + x, bounds.bottom.toFloat(), linePaint)
            textPaint.color = title.second
            textPaint.alpha = Color.alpha(title.second) * alphaValue / 255
            // The text starts two stroke widths to the right of its line. ascent is negative, so
            // top − ascent places the baseline low enough for the top of the text to meet the top
            // of the bounds.
            canvas.drawText(title.first, bounds.left + x + linePaint.strokeWidth * 2, top - textPaint.ascent(), textPaint)
        }
    }

    override fun setAlpha(alpha: Int) {
        alphaValue = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int = alphaValue

    override fun setColorFilter(colorFilter: ColorFilter?) {
        linePaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
