/*
 * Draws a wave drawable beside text, tinted with the text colour and shifted up and left by
 * per-span offsets. The factory loads and sizes the drawable, then picks those offsets from the
 * text size and the neighbouring character. getSize widens the span by the horizontal offset and
 * raises the line top by the vertical offset, which leaves room for the shifted drawing.
 */
package app.spans

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import com.calvalio.CAL.R
import com.calvalio.droid.shared.util.DimensionUtils
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

class WaveImageSpan(drawable: Drawable, verticalAlignment: Int) : ImageSpan(drawable, verticalAlignment) {
    /**
     * The offsets are in pixels and are set only by create. Both stay 0 for spans built with the
     * constructor.
     */
    private var verticalOffset = 0f
    private var horizontalOffset = 0f
    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        canvas.save()
        // A negative translation moves the wave up and left; save/restore keeps the shift from
        // leaking into later drawing.
        canvas.translate(-horizontalOffset, -verticalOffset)
        // Tint the wave with the text color
        DrawableCompat.setTint(drawable, paint.color)
        super.draw(canvas, text, start, end, x, top, y, bottom, paint)
        canvas.restore()
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fontMetricsInt: Paint.FontMetricsInt?): Int {
        // The horizontal offset is added to the width reserved for the span.
        val size = super.getSize(paint, text, start, end, fontMetricsInt) + horizontalOffset.toInt()
        val fm = fontMetricsInt ?: paint.fontMetricsInt
        if (fm != null) {
            // Ascent and descent are reset to the paint's own values, so the line keeps the text's
            // height. Only top is pushed up by the vertical offset.
            fm.ascent = paint.ascent().toInt()
            fm.descent = paint.descent().toInt()
            fm.top -= verticalOffset.toInt()
        }
        return size
    }

    companion object {
        fun create(character: Char?, textSize: Float, context: Context): WaveImageSpan? {
            val wave = ContextCompat.getDrawable(context, R.drawable.real_time_wave)

            // The text counts as large when it is above 15dp converted to pixels.
            val realTimeTextSize = textSize > DimensionUtils.dpToPixelsInt(15, context)

            var span: WaveImageSpan? = null
            if (wave != null) {
                // mutate gives this span its own drawable state, so the later tint does not change
                // other users of the same resource.
                wave.mutate()
                // Without bounds, the image would have no size to draw or measure.
                wave.setBounds(0, 0, wave.intrinsicWidth, wave.intrinsicHeight)
                span = WaveImageSpan(wave, ALIGN_BASELINE)
            }

            if (span != null) {
                // The defaults are 1px, or 3dp for large text. Characters in the list below raise
                // this to 3dp, or 6dp for large text.
                var verticalOffset = 1f
                if (realTimeTextSize) {
                    verticalOffset = DimensionUtils.dpToPixelsInt(3, context).toFloat()
                }
                // Characters reaching cap height need the wave raised further
                if (character != null && "ABCDEFGHIJKLMNOPQRSTUVWXYZtidfjl1234567890".contains(character.toString())) {
                    verticalOffset = if (realTimeTextSize) DimensionUtils.dpToPixelsInt(6, context).toFloat() else DimensionUtils.dpToPixelsInt(3, context).toFloat()
                }
                span.verticalOffset = verticalOffset
                // The horizontal offset is 4px, but only 1dp in pixels for large text.
                var horizontalOffset = 4f
                if (realTimeTextSize) {
                    horizontalOffset = DimensionUtils.dpToPixelsInt(1, context).toFloat()
                }
                span.horizontalOffset = horizontalOffset
            }

            return span
        }
    }
}
