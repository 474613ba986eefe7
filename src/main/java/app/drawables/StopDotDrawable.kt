/*
 * Draws a stop marker as two concentric discs centered in the canvas clip rectangle. The outer
 * disc uses outerColor and the inner disc uses innerColor. setDots stores the type string and both
 * colors. The type "STOP_IMAGE_DRAW_CURRENT" swaps the colors, uses the selected sizes and adds a
 * shadow. The type "STOP_IMAGE_DRAW_SMALL" uses the small sizes, and any other type uses the
 * default sizes. Nothing is drawn until setDots has set a type. diameter picks the outer size with
 * the same rules so that callers can size the view.
 */
package app.drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.calvalio.CAL.R
import androidx.core.content.ContextCompat

class StopDotDrawable(private val context: Context) : Drawable() {
    /**
     * This private field hides Drawable.bounds. draw fills it from the canvas clip, so the marker
     * centers on the clip rectangle rather than on the drawable's own bounds.
     */
    private val bounds: Rect
    private val paint: Paint

    private var outerColor: Int = 0
    /**
     * This resource color is used as the inner color until setDots replaces it. outerColor starts
     * at 0.
     */
    private var innerColor = ContextCompat.getColor(context, R.color.background_level_1)
    private var stopImageType: String? = null

    private var whiteDotSize = 0
    private var whiteDotSelectedSize = 0
    private var colorDotSize = 0
    private var colorDotSelectedSize = 0
    private var whiteDotSmallSize = 0
    private var colorDotSmallSize = 0

    init {
        this.bounds = Rect()
        this.paint = Paint()
        this.paint.isAntiAlias = true
        this.whiteDotSize =
            context.resources.getDimensionPixelSize(R.dimen.white_dot_size)
        this.whiteDotSelectedSize = context.resources.getDimensionPixelSize(R.dimen.white_dot_selected_size)
        this.colorDotSize =
            context.resources.getDimensionPixelSize(R.dimen.color_dot_size)
        this.colorDotSelectedSize =
            context.resources.getDimensionPixelSize(R.dimen.color_dot__selected_size)
        this.whiteDotSmallSize =
            context.resources.getDimensionPixelSize(R.dimen.white_dot_small_size)
        this.colorDotSmallSize =
            context.resources.getDimensionPixelSize(R.dimen.color_dot__small_size)
    }

    fun setDots(stopImage: String, dotColor: Int, dotColorInside: Int) {
        this.stopImageType = stopImage
        this.outerColor = dotColor
        this.innerColor = dotColorInside
        invalidateSelf()
    }

    val diameter: Int
        get() {
            // A null type falls back to the default size, the same as an unrecognized type.
            val type = stopImageType ?: return colorDotSize

            if (type == "STOP_IMAGE_DRAW_SMALL") {
                return colorDotSmallSize
            } else if (type == "STOP_IMAGE_DRAW_CURRENT") {
                return colorDotSelectedSize
            } else return colorDotSize
        }

    override fun draw(canvas: Canvas) {
        var whiteDotSize = this.whiteDotSize
        var colorDotSize = this.colorDotSize
        var whiteDotColor = innerColor
        var colorDotColor = outerColor
        paint.strokeWidth = 1f
        // Only the current stop sets a shadow, so it is cleared first. Otherwise a shadow left
        // from an earlier draw would remain after the type changes.
        paint.clearShadowLayer()
        // A 40 by 40 clip rectangle gives a center of (20, 20).
        canvas.getClipBounds(bounds)
        val halfWidth = bounds.width() / 2.0f
        val halfHeight = bounds.height() / 2.0f
        val type = stopImageType
        if (type != null) {
            // The current stop swaps colors, uses the larger sizes and gets a shadow
            if (type == "STOP_IMAGE_DRAW_CURRENT") {
                whiteDotColor = outerColor
                colorDotColor = innerColor
                whiteDotSize = whiteDotSelectedSize
                colorDotSize = colorDotSelectedSize
                // The shadow radius is a fixed 15 px. It stays on for both discs drawn below.
                paint.setShadowLayer(15f, 0f, 0f, ContextCompat.getColor(context, R.color.black_trans_20))
            } else if (type == "STOP_IMAGE_DRAW_SMALL") {
                whiteDotSize = whiteDotSmallSize
                colorDotSize = colorDotSmallSize
            }
            // The outer disc is drawn first, and the inner disc is painted over its center.
            paint.color = colorDotColor
            canvas.drawCircle(halfWidth, halfHeight, colorDotSize / 2.0f, paint)
            paint.color = whiteDotColor
            canvas.drawCircle(halfWidth, halfHeight, whiteDotSize / 2.0f, paint)
        }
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
