/*
 * Draws an inline drawable so that its vertical middle lines up with the middle of the surrounding
 * text. It also reshapes the line metrics so the line height fits the drawable.
 */
package app.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val b = drawable
        canvas.save()
        val fm = paint.fontMetricsInt
        // This is the top of the drawable. y + descent − fontHeight/2 is the text's middle;
        // subtracting half the drawable height centres the image on it. For example, y=100,
        // ascent=−40, descent=10 and a drawable 20 tall give 100+10−25−10 = 75.
        val transY = y + fm.descent - (fm.descent - fm.ascent) / 2 - (b.bounds.bottom - b.bounds.top) / 2
        canvas.translate(x, transY.toFloat())
        b.draw(canvas)
        canvas.restore()
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fontMetricsInt: Paint.FontMetricsInt?): Int {
        val drawable = drawable
        val rect = drawable.bounds
        if (fontMetricsInt != null) {
            // Center the line's metrics on the drawable's height
            val fmPaint = paint.fontMetricsInt
            val fontHeight = fmPaint.descent - fmPaint.ascent
            val drHeight = rect.bottom - rect.top
            val centeredY = fmPaint.ascent + fontHeight / 2
            fontMetricsInt.ascent = centeredY - drHeight / 2
            fontMetricsInt.top = fontMetricsInt.ascent
            fontMetricsInt.descent = centeredY + drHeight / 2
            fontMetricsInt.bottom = fontMetricsInt.descent
        }
        // The width is bounds.right, which equals the drawable width only when its left bound is
        // 0.
        return rect.right
    }
}
