/*
 * An ItineraryItem that carries a ContinuationInfo. Equality needs the same class, super.equals to
 * hold and an equal continuation info, and the hash builds on the base hash.
 */
package com.calvalio.droid.shared.model.cpp

class ContinuationInfoItem(val continuationInfo: ContinuationInfo, iOSIndex: Int, stopPath: StopPath) : ItineraryItem(iOSIndex, stopPath) {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false
		if (!super.equals(other)) return false

		other as ContinuationInfoItem

		if (continuationInfo != other.continuationInfo) return false

		return true
	}

	override fun hashCode(): Int {
		var result = super.hashCode()
		result = 31 * result + continuationInfo.hashCode()
		return result
	}
}
