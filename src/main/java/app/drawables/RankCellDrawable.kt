/*
 * Paints the background of one leaderboard rank cell as a rectangle. It is inset on the left and
 * right by a small margin and shortened at the bottom by the bottomPadding passed in. The FIRST
 * type rounds only the top corners, and the two LAST types round only the bottom corners. Stacked
 * cells therefore form one card that is rounded at its top and bottom. The fill color comes from
 * resources, and setTint replaces it.
 */
package app.drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.calvalio.CAL.R
import com.calvalio.droid.royale.adapter.cells.LeaderboardRankCellHolder
import androidx.core.content.ContextCompat

class RankCellDrawable(context: Context, private val rankType: LeaderboardRankCellHolder.RankCellType, bottomPadding: Int) :
    Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val horizontalPadding: Float
    private val bottomPadding: Float
    private val rounding: Float

    init {
        paint.color = ContextCompat.getColor(context, R.color.background_level_2)
        this.bottomPadding = bottomPadding.toFloat()
        horizontalPadding = context.resources.getDimension(R.dimen.cell_item_small_margin)
        rounding = context.resources.getDimension(R.dimen.leaderboard_rank_list_radius)
    }

    override fun draw(canvas: Canvas) {
        val left = horizontalPadding
        // The coordinates start at 0, not at bounds.left or bounds.top. With a width of 300, a
        // padding of 8, a height of 60 and a bottomPadding of 10, the rectangle is (8, 0, 292,
        // 50).
        val right = bounds.width().toFloat() - horizontalPadding
        val bottom = (bounds.height() - bottomPadding)
        val rounding: FloatArray
        // addRoundRect takes four x,y radius pairs in this order: top-left, top-right,
        // bottom-right, bottom-left. The first four values therefore round the top corners, and
        // the last four round the bottom corners.
        when (rankType) {
            LeaderboardRankCellHolder.RankCellType.FIRST -> {
                rounding = floatArrayOf(
                    this.rounding, this.rounding, this.rounding, this.rounding,
                    0f, 0f, 0f, 0f
                )
            }
            LeaderboardRankCellHolder.RankCellType.NORMAL, LeaderboardRankCellHolder.RankCellType.LAST_BEFORE_SEPARATOR, LeaderboardRankCellHolder.RankCellType.LAST_BEFORE_USER -> {
                rounding = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
            }
            // LAST and LAST_WITH_BOTTOM_PADDING draw the same shape. Any difference comes only
            // from the bottomPadding given to the constructor.
            LeaderboardRankCellHolder.RankCellType.LAST, LeaderboardRankCellHolder.RankCellType.LAST_WITH_BOTTOM_PADDING -> {
                rounding = floatArrayOf(
                    0f, 0f, 0f, 0f, this.rounding,
                    this.rounding, this.rounding, this.rounding
                )
            }
        }

        val path = Path().apply {
            addRoundRect(
                RectF(left, 0f, right, bottom),
                rounding,
                Path.Direction.CW
            )
        }
        canvas.drawPath(path, paint)
    }

    public override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    public override fun setColorFilter(cf: ColorFilter?) {
        paint.colorFilter = cf
    }

    override fun setTint(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
