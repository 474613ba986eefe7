/*
 * Draws a number or price range in place of the spanned text. Both measuring and drawing format
 * the text again from the stored values.
 */
package app.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import com.calvalio.droid.shared.util.NumberFormatUtility
import java.text.NumberFormat
import java.util.Currency

class PriceRangeSpan(private val number: Double, private val numberHighRange: Double, private val currency: Currency?, private val isRange: Boolean) : ReplacementSpan() {
    fun formatText(): String {
        // In range mode, a nonpositive side is dropped: number=0 with high=12 formats just 12 as
        // currency. Both positive, or both nonpositive, give a full range. Outside range mode, the
        // plain number is formatted with no currency.
        return if (isRange) if (numberHighRange <= 0 && number > 0) NumberFormatUtility.formatCurrencyFor(number, currency) else if (number <= 0 && numberHighRange > 0) NumberFormatUtility.formatCurrencyFor(numberHighRange, currency) else NumberFormatUtility.formatPriceRange(number, numberHighRange, currency) else NumberFormat.getInstance().format(number)
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        canvas.drawText(formatText(), x, y.toFloat(), paint)
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // The width is truncated to an int, so it may be up to one pixel narrower than the drawn
        // text.
        return paint.measureText(formatText()).toInt()
    }
}
