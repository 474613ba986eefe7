package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.Colors

class LeaderboardEntryRank(
    val rank: Int,
    val avatar: Avatar,
    val name: String?,
    val accessibility: String,
    val points: Int,
    val isHighlighted: Boolean,
    val isCurrent: Boolean,
    val colors: Colors?
) : LeaderboardEntry() {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		// Rank, name, points and avatar decide equality; colors and the flags are not compared.
		if (other == null || javaClass != other.javaClass) return false
		other as LeaderboardEntryRank

		if (rank != other.rank) return false
		if (name != other.name) return false
		if (points != other.points) return false
		return avatar == other.avatar
	}

	override fun hashCode(): Int {
		// The rank alone: LeaderboardAdapter.getItemId uses it as the row's stable id, which must
		// stay unique per row.
		return rank
	}
}
