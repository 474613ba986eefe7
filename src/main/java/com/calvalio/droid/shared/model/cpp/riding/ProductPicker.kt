/*
 * Bundles the rideshare categories, an optional trip, an optional error banner and an enabled
 * flag, with value-based equality and hashing.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.RideshareCategory
import com.calvalio.droid.shared.model.cpp.ServiceErrorBannerViewModel

class ProductPicker(
        val categories: Array<RideshareCategory>,
        val trip: RideshareTrip?,
        val errorBanner: ServiceErrorBannerViewModel?,
        val enabled: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProductPicker

        // Plain array equals would compare identity, so contentEquals compares the arrays element
        // by element; hashCode uses contentHashCode for the same reason.
        if (!categories.contentEquals(other.categories)) return false
        if (trip != other.trip) return false
        if (errorBanner != other.errorBanner) return false
        if (enabled != other.enabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = categories.contentHashCode()
        result = 31 * result + (trip?.hashCode() ?: 0)
        result = 31 * result + (errorBanner?.hashCode() ?: 0)
        result = 31 * result + enabled.hashCode()
        return result
    }
}
