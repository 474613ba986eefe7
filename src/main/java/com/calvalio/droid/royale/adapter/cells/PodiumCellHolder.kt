/*
 * Binds up to three leaderboard ranks into a podium row whose first, second and third slots each
 * have a title, a subtitle and an avatar view. bindPodium looks up one slot's views by id and
 * hands them to bindEntry along with one rank and an optional text color. bindEntry resets alpha,
 * visibility and blur in both of its branches, because a recycled row keeps whatever an earlier
 * bind set.
 */
package com.calvalio.droid.royale.adapter.cells

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.droid.shared.model.cpp.royale.LeaderboardEntryRank
import com.calvalio.droid.shared.ui.AvatarView
import java.text.NumberFormat
import app.touch.ViewUtils
import com.calvalio.CAL.R

internal class PodiumCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val unavailableAlpha = 0.6f

    private fun bindEntry(rank: LeaderboardEntryRank, title: TextView, subtitle: TextView, avatarView: AvatarView, color: Int?) {
        // A null color leaves both texts in whatever color they already had.
        color?.let {
            title.setTextColor(it)
            subtitle.setTextColor(it)
        }

        // A current rank shows a dash at alpha 0.6 and hides its points.
        if (rank.isCurrent) {
            title.text = "—"
            title.alpha = unavailableAlpha
            subtitle.visibility = View.GONE
        } else {
            // Alpha and visibility are restored here because an earlier current rank may have
            // dimmed or hidden these views.
            title.alpha = 1f
            title.text = rank.name
            subtitle.visibility = View.VISIBLE
            // Points are formatted with the default locale's grouping, e.g. 12345 becomes "12,345"
            // in an English locale.
            subtitle.text = NumberFormat.getInstance().format(rank.points)
        }

        avatarView.bind(rank.avatar)
        avatarView.contentDescription = rank.accessibility
        // Blur is applied only to highlighted entries and removed on rebinding an ordinary one.
        if (rank.isHighlighted) {
            with(ViewUtils) { subtitle.blurText() }
        } else {
            subtitle.paint.maskFilter = null
        }
    }

    fun bindPodium(podiumEntries: Array<LeaderboardEntryRank>, color: Int?) {
        // Index 0 fills the first slot, 1 the second and 2 the third. With fewer than three
        // entries, the missing slots are not touched and keep their earlier contents.
        podiumEntries.getOrNull(0)?.let { entry ->
            val title = itemView.findViewById<TextView>(R.id.firstTitle)
            val subtitle = itemView.findViewById<TextView>(R.id.firstSubtitle)
            val avatarView = itemView.findViewById<AvatarView>(R.id.firstAvatar)
            bindEntry(entry, title, subtitle, avatarView, color)
        }
        podiumEntries.getOrNull(1)?.let { entry ->
            val title = itemView.findViewById<TextView>(R.id.secondTitle)
            val subtitle = itemView.findViewById<TextView>(R.id.secondSubtitle)
            val avatarView = itemView.findViewById<AvatarView>(R.id.secondAvatar)
            bindEntry(entry, title, subtitle, avatarView, color)
        }
        podiumEntries.getOrNull(2)?.let { entry ->
            val title = itemView.findViewById<TextView>(R.id.thirdTitle)
            val subtitle = itemView.findViewById<TextView>(R.id.thirdSubtitle)
            val avatarView = itemView.findViewById<AvatarView>(R.id.thirdAvatar)
            bindEntry(entry, title, subtitle, avatarView, color)
        }
    }
}
