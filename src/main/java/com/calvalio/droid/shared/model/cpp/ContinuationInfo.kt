/*
 * Describes a continuation: service, headsign, branch, trip short name, hint, subtitle and two
 * color pairs, plus an IndexHolder that updateIndex can replace later. Equality and hashing cover
 * every field, index included.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.model.IndexHolder

class ContinuationInfo(val serviceName: ServiceName?, val headsign: String, val branch: String, private val tripShortName: String, val hint: String, val subtitle: String?, val colors: Colors, val textColors: Colors) {
	var index: IndexHolder? = null
		private set

	/**
	 * index is part of equals and hashCode. Replacing it while this object is a key in a hash set
	 * or map breaks lookups for that entry.
	 */
	fun updateIndex(index: IndexHolder?) {
		this.index = index
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as ContinuationInfo

		if (serviceName != other.serviceName) return false
		if (headsign != other.headsign) return false
		if (branch != other.branch) return false
		if (tripShortName != other.tripShortName) return false
		if (hint != other.hint) return false
		if (subtitle != other.subtitle) return false
		if (colors != other.colors) return false
		if (textColors != other.textColors) return false
		// IndexHolder does not override equals, so two infos match only when they share the same
		// holder instance or both have none.
		if (index != other.index) return false

		return true
	}

	override fun hashCode(): Int {
		var result = serviceName?.hashCode() ?: 0
		result = 31 * result + headsign.hashCode()
		result = 31 * result + branch.hashCode()
		result = 31 * result + tripShortName.hashCode()
		result = 31 * result + hint.hashCode()
		result = 31 * result + (subtitle?.hashCode() ?: 0)
		result = 31 * result + colors.hashCode()
		result = 31 * result + textColors.hashCode()
		result = 31 * result + (index?.hashCode() ?: 0)
		return result
	}
}
