/*
 * Models a vehicle marker on top of PlacemarkViewModel. It decodes integer indexes into
 * source-type and occupancy enums and derives a freshness level from the report time. Construction
 * fixes sourceType and occupancy once, while freshness is recomputed against the clock on each
 * read. Equality adds sourceType, title and subtitle to the parent's comparison, and the companion
 * builds the current-location marker.
 */
package com.calvalio.droid.shared.model.cpp

import android.content.Context
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel
import com.calvalio.droid.shared.model.cpp.royale.Avatar
import androidx.core.content.ContextCompat

class VehicleLocation(
    id: Long,
    identifier: String,
    type: Int,
    title: String?,
    latitude: Double,
    longitude: Double,
    icon: String,
    color: Colors,
    heading: Int,
    priority: Int,
    reportSeconds: Long,
    sourceTypeIndex: Int,
    occupancyIndex: Int,
    val riders: Array<Avatar>,
) : PlacemarkViewModel(
    id,
    identifier,
    type,
    title,
    null,
    null as String?,
    latitude,
    longitude,
    0.0,
    icon,
    color,
    heading,
    priority,
    null,
    0,
    -1L,
    -1L,
    false
) {
    /**
     * Stays Unknown when the index is out of range; e.g. index 3 maps to GPS, while 7 or -1 leaves
     * Unknown.
     */
    var sourceType: SourceType = SourceType.Unknown
        private set
    /**
     * Stored in milliseconds; a reportSeconds of -1 becomes -1000, the value freshness treats as
     * having no report.
     */
    private val reportDate: Long = reportSeconds * 1000
    var occupancy: OccupancyStatus? = null

    init {
        if (sourceTypeIndex >= 0 && sourceTypeIndex < SourceType.values().size) {
            this.sourceType = SourceType.values()[sourceTypeIndex]
        }
        // -1 means no occupancy; any other value must be 0 to 2, or the array lookup throws.
        this.occupancy = if (occupancyIndex == -1) null else OccupancyStatus.values()[occupancyIndex]
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VehicleLocation) return false
        if (sourceType != other.sourceType) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        return super.equals(other)
    }

    val elapsedTime get() = "<date|n_m_fs|${reportDate / 1000}|absolute|>"

    /**
     * Only crowdsourced or GPS reports with a real time are rated. A crowdsourced report 10 s old
     * gives 10000 < 15000, so FreshCrowdsourced; a GPS report of the same age gives Fresh; any
     * report 120000 ms or older gives Outdated.
     */
    val freshness: Freshness get() =
        if ((sourceType == SourceType.CROWDSOURCE || sourceType == SourceType.GPS) && reportDate != -1L * 1000) {
            val seconds = System.currentTimeMillis() - reportDate
            if (seconds < 15000 && sourceType == SourceType.CROWDSOURCE) {
                Freshness.FreshCrowdsourced
            } else if (seconds < 120000) {
                Freshness.Fresh
            } else {
                Freshness.Outdated
            }
        } else Freshness.None

    /**
     * Uses only the parent hash plus sourceType, so objects that equals accepts (it also checks
     * title and subtitle) still hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + sourceType.hashCode()
        return result
    }

    enum class SourceType {
        Unknown,
        Schedule,
        Prediction,
        GPS,
        CROWDSOURCE
    }

    enum class OccupancyStatus(val statRes: Int) {
        NotCrowded(R.string.stats_property_crowding_level_not_crowded),
        SomeCrowding(R.string.stats_property_crowding_level_some_crowding),
        Crowded(R.string.stats_property_crowding_level_crowded);
    }

    enum class Freshness {
        None,
        FreshCrowdsourced,
        Fresh,
        Outdated
    }

    companion object {
        /**
         * reportSeconds of -1 makes freshness None even though the source is GPS, and a null
         * avatar yields an empty riders array.
         */
        @JvmStatic
        fun createMeMarkerVehicle(
            context: Context,
            latitude: Double,
            longitude: Double,
            vehicleImage: String,
            avatar: Avatar?,
        ) = VehicleLocation(
            0,
            "",
            4,
            "",
            latitude,
            longitude,
            vehicleImage,
            Colors(ContextCompat.getColor(context, R.color.current_location)),
            -1,
            Integer.MAX_VALUE,
            -1,
            SourceType.GPS.ordinal,
            -1,
            avatar?.let { arrayOf(it) } ?: arrayOf(),
        )
    }
}
