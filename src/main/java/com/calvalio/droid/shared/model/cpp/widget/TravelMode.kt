/*
 * Describes one travel mode shown in an ETA widget: its icon, ETA text, optional secondary text,
 * text and background colors and accessibility label, with an integer index resolved to a
 * TravelModeType. Equality compares every field, including both the index and the type derived
 * from it, and hashCode folds the same fields together with the multiplier 31. Each TravelModeType
 * carries a string resource id.
 */
package com.calvalio.droid.shared.model.cpp.widget

import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel

class TravelMode(
    private val typeIndex: Int,
    val icon: ImageViewModel,
    val eta: String,
    val secondaryText: String?,
    val textColor: Colors,
    val backgroundColor: Colors,
    val accessibilityLabel: String
) {
    /**
     * Ordinal lookup: 0 is PUBLIC_TRANSIT through 5 for WALKING; an index outside 0..5 throws
     * during construction, so typeIndex must follow the enum order.
     */
    private val modeType: TravelModeType = TravelModeType.values()[typeIndex]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TravelMode

        if (typeIndex != other.typeIndex) return false
        if (icon != other.icon) return false
        if (eta != other.eta) return false
        if (secondaryText != other.secondaryText) return false
        if (textColor != other.textColor) return false
        if (backgroundColor != other.backgroundColor) return false
        if (accessibilityLabel != other.accessibilityLabel) return false
        if (modeType != other.modeType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = typeIndex
        result = 31 * result + icon.hashCode()
        result = 31 * result + eta.hashCode()
        // A null secondaryText contributes 0 to the hash.
        result = 31 * result + (secondaryText?.hashCode() ?: 0)
        result = 31 * result + textColor.hashCode()
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + accessibilityLabel.hashCode()
        result = 31 * result + modeType.hashCode()
        return result
    }

    /**
     * Reordering these entries changes which index maps to which mode.
     */
    enum class TravelModeType(val res: Int) {
        PUBLIC_TRANSIT(R.string.android_eta_widget_configuration_mode_public_transit),
        BIKE(R.string.android_eta_widget_configuration_mode_bike),
        BIKESHARE(R.string.android_eta_widget_configuration_mode_bikeshare),
        SCOOTER(R.string.android_eta_widget_configuration_mode_scooter),
        RIDEHAIL(R.string.android_eta_widget_configuration_mode_ridehail),
        WALKING(R.string.android_eta_widget_configuration_mode_walking)
    }
}
