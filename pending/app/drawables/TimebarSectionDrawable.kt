package app.drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.util.DimensionUtils

/**
 * The marker between two sections of a time bar leg: a thin bar, 2dp wide, in the section's
 * colour, filling the height it is given.
 */
class TimebarSectionDrawable(context: Context, color: Colors) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val width = DimensionUtils.dpToPixels(2f, context)

    init {
        paint.color = color.get(context)
    }

    override fun draw(canvas: Canvas) {
        val right = bounds.right.toFloat()
        canvas.drawRect(right - width, bounds.top.toFloat(), right, bounds.bottom.toFloat(), paint)
    }

    override fun getIntrinsicWidth(): Int = width.toInt()

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
