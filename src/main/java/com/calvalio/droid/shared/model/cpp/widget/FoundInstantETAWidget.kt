/*
 * Extends the instant-ETA widget with an ETA string and an array of service names, passing every
 * other argument straight to InstantETAWidget. Equality needs the same runtime class and base
 * equality, then compares eta and the service names element by element.
 */
package com.calvalio.droid.shared.model.cpp.widget

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.ServiceName

class FoundInstantETAWidget(
    val eta: String,
    val serviceNameOverlay: Array<ServiceName>,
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

        other as FoundInstantETAWidget

        if (eta != other.eta) return false
        if (!serviceNameOverlay.contentEquals(other.serviceNameOverlay)) return false
        return true
    }

    /**
     * With base hash h, eta hash e and service hash s, the result is (h*31+e)*31+s, so a change in
     * any of the three changes the result.
     */
    override fun hashCode(): Int = (super.hashCode() * 31 + eta.hashCode()) * 31 + serviceNameOverlay.contentHashCode()
}
