package com.calvalio.droid.shared.model.cpp

import java.io.Serializable

/**
 * Serializable itinerary entry that pairs a stop path with whether it is a stop or a trip
 * continuation.
 */
open class ItineraryItem(itineraryItemTypeIndex: Int, val stopPath: StopPath) : Serializable {
    enum class ItineraryItemType {
        StopItemType,
        TripContinuationItemType;
    }

    /**
     * The type comes from an ordinal, so an out-of-range index throws during construction.
     */
    val itineraryItemType = ItineraryItemType.values()[itineraryItemTypeIndex]

    /**
     * Exact class match plus equal type and stopPath; for a subclass, other fields it adds are not
     * compared here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ItineraryItem
        if (itineraryItemType != other.itineraryItemType) return false
        if (!stopPath.equals(other.stopPath)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = itineraryItemType.hashCode()
        result = 31 * result + stopPath.hashCode()
        return result
    }
}
