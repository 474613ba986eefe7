/*
 * Extends the instant-ETA widget with the Placemark of a missing favorite, forwarding every other
 * argument to InstantETAWidget unchanged. Equality needs the same runtime class, base equality and
 * an equal placemark; the hash code is the base hash times 31 plus the placemark's hash.
 */
package com.calvalio.droid.shared.model.cpp.widget

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.Placemark

class MissingFavoriteETAWidget(
    private val missingFavorite: Placemark,
    resultTypeIndex: Int,
    description: String,
    descriptionColors: Colors,
    accessibilityLabel: String,
    backgroundColors: Colors,
    deepLinkPath: String,
    imagesOverlay: Array<ImageViewModel>,
    icon: ImageViewModel,
    etaText: String?,
    travelModes: Array<TravelMode>
) : InstantETAWidget(
    resultTypeIndex,
    description,
    descriptionColors,
    accessibilityLabel,
    backgroundColors,
    deepLinkPath,
    imagesOverlay,
    icon,
    etaText,
    travelModes
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as MissingFavoriteETAWidget

        if (missingFavorite != other.missingFavorite) return false

        return true
    }

    override fun hashCode(): Int = super.hashCode() * 31 + missingFavorite.hashCode()
}
