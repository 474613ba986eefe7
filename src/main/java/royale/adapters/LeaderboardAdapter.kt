/*
 * Displays a leaderboard of podium rows, rank rows and a separator in one RecyclerView. The list
 * holds untyped items: Array rows render as the podium, LeaderboardEntryRank as rank cells and
 * LeaderboardEntrySeparator as a placeholder cell. submitEntries records where the separator and
 * the user's row sit. onBindViewHolder uses those indices, together with rankStyle, userRank and
 * hasBottomPadding set beforehand, to choose each rank cell's shape.
 */
package royale.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.royale.adapter.cells.LeaderboardRankCellHolder
import com.calvalio.droid.royale.adapter.cells.PlaceholderCellHolder
import com.calvalio.droid.royale.adapter.cells.PodiumCellHolder
import com.calvalio.droid.shared.model.cpp.royale.LeaderboardEntryRank
import com.calvalio.droid.shared.model.cpp.royale.LeaderboardEntrySeparator

private class LeaderboardDiffUtil : DiffUtil.ItemCallback<Any>() {
	/**
	 * Any two items of the same class count as the same item, so changes within a class are found
	 * only by the content comparison below.
	 */
	override fun areItemsTheSame(
		old: Any,
		new: Any
	) = old::class == new::class

	override fun areContentsTheSame(
		old: Any,
		new: Any
	): Boolean {
		// podium rows are arrays, so they are compared element by element
		if (old is Array<*> && new is Array<*>) {
			if (old.size != new.size) return false
			for (i in old.indices) {
				if (old[i] != new[i]) return false
			}
			return true
		}
		return old == new
	}
}

class LeaderboardAdapter : ListAdapter<Any, RecyclerView.ViewHolder>(LeaderboardDiffUtil()) {
	private var rankStyle = 0
	private var userRank: Int? = null
	private var separatorIndex = -1
	private var userPosition: Int? = null
	private var hasBottomPadding = false

	init {
		setHasStableIds(true)
	}

	fun setRankStyle(rankStyle: Int) {
		this.rankStyle = rankStyle
	}

	fun setUserRank(userRank: Int) {
		this.userRank = userRank
	}

	override fun getItemId(position: Int): Long {
		// The first row always gets id 0; other rows use the item's hash code, so equal items
		// share an id.
		if (position == 0) return 0
		return getItem(position).hashCode().toLong()
	}

	override fun getItemViewType(position: Int): Int {
		val item = getItem(position)
		return when {
			item is LeaderboardEntryRank -> 1
			item is LeaderboardEntrySeparator -> 2
			else -> 0
		}
	}

	fun setHasBottomPadding(hasPadding: Boolean) {
		hasBottomPadding = hasPadding
	}

	fun submitEntries(
		entries: List<Any>,
		userPosition: Int?
	) {
		submitList(entries)
		val separator = entries.firstOrNull { it is LeaderboardEntrySeparator }
		// Taken from the list passed in, not from the differ's current list, so it matches the
		// rows once that list is displayed; -1 means no separator.
		separatorIndex = if (separator == null) -1 else entries.indexOf(separator)
		this.userPosition = userPosition
	}

	override fun onBindViewHolder(
		holder: RecyclerView.ViewHolder,
		position: Int
	) {
		when (holder) {
			is PodiumCellHolder -> {
				holder.bindPodium(getItem(position) as Array<LeaderboardEntryRank>, userRank)
			}
			is LeaderboardRankCellHolder -> {
				val item = getItem(position) as LeaderboardEntryRank

				// The first matching branch wins, so row 1 is FIRST even when it is also the last
				// row. With a separator at index 5, row 4 gets LAST_BEFORE_SEPARATOR. Without a
				// separator the value -2 never matches, and a null userPosition becomes -1, which
				// never matches either.
				var type =
					when (position) {
						1 -> LeaderboardRankCellHolder.RankCellType.FIRST
						separatorIndex - 1 -> LeaderboardRankCellHolder.RankCellType.LAST_BEFORE_SEPARATOR
						itemCount - 1 ->
							if (hasBottomPadding) {
								LeaderboardRankCellHolder.RankCellType.LAST_WITH_BOTTOM_PADDING
							} else {
								LeaderboardRankCellHolder.RankCellType.LAST
							}
						(userPosition ?: -1) -> LeaderboardRankCellHolder.RankCellType.LAST_BEFORE_USER
						else -> LeaderboardRankCellHolder.RankCellType.NORMAL
					}

				holder.bind(
					item,
					type,
					rankStyle
				)
			}
		}
	}

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): RecyclerView.ViewHolder {
		val layoutInflater = LayoutInflater.from(parent.context)
		return when (viewType) {
			0 -> PodiumCellHolder(layoutInflater.inflate(R.layout.cell_leaderboard_podium, parent, false))
			2 -> PlaceholderCellHolder(layoutInflater.inflate(R.layout.cell_leaderboard_separator, parent, false))
			else -> LeaderboardRankCellHolder(layoutInflater.inflate(R.layout.cell_leaderboard_rank, parent, false))
		}
	}
}
