/*
 * Binds one leaderboard rank into a row: avatar, formatted rank, name and points, then sizes and
 * styles the row by its RankCellType. Styling runs in a fixed order: the current-entry state, then
 * padding and height per cell type, then a RankCellDrawable background tinted with the entry's
 * colors, then the user state, and last the rank column width, measured with the typeface the user
 * state chose. Most properties set in one branch are reset in the other, so recycled rows carry
 * little over.
 */
package com.calvalio.droid.royale.adapter.cells

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextPaint
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.drawables.RankCellDrawable
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.LeaderboardEntryRank
import com.calvalio.droid.shared.ui.AvatarView
import com.calvalio.droid.shared.util.FontUtility
import java.text.NumberFormat
import app.touch.ViewUtils
import androidx.core.content.ContextCompat

class LeaderboardRankCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * getInstance uses the default locale, so grouping follows it, e.g. 12345 becomes "12,345" in
     * a US English locale.
     */
    private val numberFormat = NumberFormat.getInstance()

    fun bind(leaderboardEntryRank: LeaderboardEntryRank, cellType: RankCellType, availableHeight: Int) {
        itemView.findViewById<AvatarView>(R.id.avatarView).bind(leaderboardEntryRank.avatar)
        val isUser = leaderboardEntryRank.avatar.isDisplayedAsUser
        val ranking = numberFormat.format(leaderboardEntryRank.rank)
        itemView.findViewById<TextView>(R.id.textViewRank).text = ranking
        itemView.findViewById<TextView>(R.id.textViewName).text = leaderboardEntryRank.name
        itemView.findViewById<TextView>(R.id.textViewScorePoints).text = numberFormat.format(leaderboardEntryRank.points)
        if (leaderboardEntryRank.isHighlighted) {
            // blurText is an extension from ViewUtils brought into scope by with; the else branch
            // clears the paint's mask filter.
            with(ViewUtils) { itemView.findViewById<TextView>(R.id.textViewScorePoints).blurText() }
        } else {
            itemView.findViewById<TextView>(R.id.textViewScorePoints).paint.maskFilter = null
        }

        var rightPadding = 0
        // The current entry shows a dash in place of the points set above, hides its name, dims
        // its rank and gets right padding on the points; every other entry resets the color, alpha
        // and visibility, and its right padding stays 0.
        if (leaderboardEntryRank.isCurrent) {
            itemView.findViewById<TextView>(R.id.textViewRank).alpha = 0.6f
            itemView.findViewById<TextView>(R.id.textViewScorePoints).setTextColor(ContextCompat.getColor(itemView.context, R.color.separator))
            itemView.findViewById<TextView>(R.id.textViewScorePoints).text = "—"
            rightPadding = itemView.resources.getDimensionPixelSize(R.dimen.cell_content_padding)
            itemView.findViewById<TextView>(R.id.textViewName).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.textViewRank).alpha = 1f
            itemView.findViewById<TextView>(R.id.textViewScorePoints).setTextColor(ContextCompat.getColor(itemView.context, R.color.text))
            itemView.findViewById<TextView>(R.id.textViewName).visibility = View.VISIBLE
        }

        // Filled in only after the user styling below, since the width is measured with the rank's
        // final typeface and size.
        val textPaint = TextPaint()
        itemView.findViewById<TextView>(R.id.textViewScorePoints).setPadding(
            itemView.findViewById<TextView>(R.id.textViewScorePoints).paddingLeft,
            itemView.findViewById<TextView>(R.id.textViewScorePoints).paddingTop,
            rightPadding,
            itemView.findViewById<TextView>(R.id.textViewScorePoints).paddingBottom
        )

        // Extra height goes into padding on top of the standard height; e.g. with a standard
        // height of 64 px and a first-cell height of 80 px, FIRST gets paddingTop 16 and height
        // 80.
        var paddingTop = 0
        var paddingBottom = 0
        var extraBottomPadding = 0
        var cellHeight = itemView.context.resources.getDimensionPixelSize(R.dimen.leaderboard_rank_cell_height)

        when (cellType) {
            RankCellType.FIRST -> {
                itemView.findViewById<View>(R.id.separator).visibility = View.VISIBLE
                val firstCellHeight = itemView.resources.getDimensionPixelSize(R.dimen.leaderboard_rank_first_cell_height)
                paddingTop = firstCellHeight - cellHeight
                cellHeight = firstCellHeight
            }

            RankCellType.NORMAL -> {
                itemView.findViewById<View>(R.id.separator).visibility = View.VISIBLE
            }

            // LAST rows take the last-cell height, with the difference as bottom padding.
            // LAST_WITH_BOTTOM_PADDING also adds availableHeight minus top_shadow_height to both;
            // e.g. last 72, standard 64, available 200 and shadow 8 give paddingBottom 8 + 192 =
            // 200 and height 264. If availableHeight is below the shadow height, the extra is
            // negative and shrinks the row.
            RankCellType.LAST, RankCellType.LAST_WITH_BOTTOM_PADDING -> {
                itemView.findViewById<View>(R.id.separator).visibility = View.GONE
                val lastCellHeight = itemView.resources.getDimensionPixelSize(R.dimen.leaderboard_rank_last_cell_height)
                paddingBottom = lastCellHeight - cellHeight
                if (cellType == RankCellType.LAST_WITH_BOTTOM_PADDING) {
                    extraBottomPadding = availableHeight - itemView.resources.getDimensionPixelSize(R.dimen.top_shadow_height)
                    paddingBottom += extraBottomPadding
                    cellHeight = lastCellHeight + extraBottomPadding
                } else {
                    cellHeight = lastCellHeight
                }
            }

            // These types only hide the separator; they keep the standard height and zero padding.
            RankCellType.LAST_BEFORE_USER, RankCellType.LAST_BEFORE_SEPARATOR -> {
                itemView.findViewById<View>(R.id.separator).visibility = View.GONE
            }
        }

        // Padding and height are set on every bind, so a recycled row takes the size of its new
        // type.
        itemView.setPadding(itemView.paddingLeft, paddingTop, itemView.paddingRight, paddingBottom)
        itemView.layoutParams.height = cellHeight

        // The drawable gets the cell type and extra padding so its shape fits the row; it is
        // replaced on every bind and tinted with the entry's colors, or with background_level_2
        // when colors is null.
        val background = RankCellDrawable(itemView.context, cellType, extraBottomPadding)
        ViewCompat.setBackground(itemView, background)
        itemView.background.setColorFilter(
            PorterDuffColorFilter(
                leaderboardEntryRank.colors?.get(itemView.context) ?: ContextCompat.getColor(itemView.context, R.color.background_level_2),
                PorterDuff.Mode.SRC_ATOP
            )
        )

        // The user's row gets bold rank and name, normal text color and a raised avatar, and
        // always hides the separator, overriding the cell-type choice above.
        if (isUser) {
            itemView.findViewById<TextView>(R.id.textViewRank).setTextColor(ContextCompat.getColor(itemView.context, R.color.text))
            itemView.findViewById<TextView>(R.id.textViewRank).typeface = FontUtility.getBoldTypeface(itemView.context)
            itemView.findViewById<TextView>(R.id.textViewName).typeface = FontUtility.getBoldTypeface(itemView.context)
            itemView.findViewById<View>(R.id.separator).visibility = View.GONE
            itemView.findViewById<AvatarView>(R.id.avatarView).elevation = itemView.resources.getDimension(R.dimen.elevation_option)
        } else {
            itemView.findViewById<TextView>(R.id.textViewRank).setTextColor(ContextCompat.getColor(itemView.context, R.color.faded_text))
            itemView.findViewById<TextView>(R.id.textViewRank).typeface = FontUtility.getRegularTypeface(itemView.context)
            itemView.findViewById<TextView>(R.id.textViewName).typeface = FontUtility.getMediumTypeface(itemView.context)
            itemView.findViewById<AvatarView>(R.id.avatarView).elevation = 0f
        }

        textPaint.typeface = itemView.findViewById<TextView>(R.id.textViewRank).typeface
        textPaint.textSize = itemView.findViewById<TextView>(R.id.textViewRank).textSize
        // Measure with every non-zero digit replaced by 0 so the rank column width only depends on digit count
        val placeholderRank = ranking.replace(Regex("[1-9]"), "0")
        // E.g. ranks 1,234 and 9,999 are both measured as 0,000, so they get the same column
        // width; 5 px of slack is added.
        itemView.findViewById<TextView>(R.id.textViewRank).layoutParams.width = (textPaint.measureText(placeholderRank).toInt() + 5)

        itemView.contentDescription = leaderboardEntryRank.accessibility
    }

    /**
     * Where a row sits in the list; it chooses separator visibility, padding, height and
     * background shape, and the two LAST_BEFORE types are handled alike here.
     */
    enum class RankCellType {
        FIRST, NORMAL, LAST, LAST_WITH_BOTTOM_PADDING, LAST_BEFORE_SEPARATOR, LAST_BEFORE_USER
    }
}
