/*
 * Describes one leaderboard page: its pinned state, podium and regular entries, an optional rank
 * where -1 becomes null, a date label and the current user. Its items list is rebuilt on every
 * read.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.Colors

class LeaderboardPage(
    val isPinned: Boolean,
    nextAvailable: Boolean,
    private val podiumEntries: Array<LeaderboardEntryRank>,
    private val entries: Array<LeaderboardEntry>,
    rank: Int,
    val date: String,
    colors: Colors?,
    val spinningRaysColor: Colors,
    val currentUser: CurrentUserEntry?
) {
	val rank: Int? = if (rank != -1) rank else null

	// The whole podium is the first item, followed by the regular entries
	val items: List<Any>
		get() {
			// The podium array goes in as one element, so a 3-entry podium followed by 10 entries
			// yields 11 items.
			return ArrayList<Any>(podiumEntries.size + 1).also {
				it.add(podiumEntries)
				it.addAll(entries)
			}
		}

	override fun toString(): String = "LeaderboardPage $date with ${entries.size} entries"
}
