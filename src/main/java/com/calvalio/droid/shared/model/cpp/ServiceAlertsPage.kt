/*
 * Holds one page of service alerts: its route sections, a favourite type picked by ordinal, and a
 * native handle that finalize passes to FinalizeDispatcher once and then clears. Equality and
 * hashing use the same three values, so pages with equal content but different handles are
 * unequal.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.util.FinalizeDispatcher

class ServiceAlertsPage(
    val serviceAlertsRouteSections: Array<ServiceAlertsRouteSection>,
    favoriteIndex: Int,
    nativeHandle: Long,
) {
    var nativeHandle: Long = nativeHandle
        private set

    /**
     * Ordinal lookup: favoriteIndex must lie within FavoriteType.values(), otherwise construction
     * throws.
     */
    val favoriteType: Placemark.FavoriteType = Placemark.FavoriteType.values()[favoriteIndex]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ServiceAlertsPage
        if (!serviceAlertsRouteSections.contentEquals(other.serviceAlertsRouteSections)) return false
        if (nativeHandle != other.nativeHandle) return false
        if (favoriteType != other.favoriteType) return false
        return true
    }

    protected fun finalize() {
        if (nativeHandle != 0L) {
            FinalizeDispatcher.dispatchFinalize(nativeHandle)
        }
        nativeHandle = 0
    }

    override fun hashCode(): Int {
        var result = serviceAlertsRouteSections.contentHashCode()
        result = 31 * result + nativeHandle.hashCode()
        result = 31 * result + favoriteType.hashCode()
        return result
    }

}
