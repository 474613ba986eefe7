/*
 * Base model for an instant-ETA widget: it stores display text, colors, images, deep link, icon
 * and travel modes, and resolves an integer into an InstantETAResultType by ordinal. Equality and
 * hashing cover every stored field, with arrays compared by content, and subclasses call
 * super.equals and super.hashCode before adding their own fields.
 */
package com.calvalio.droid.shared.model.cpp.widget

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel

open class InstantETAWidget(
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
) {
    /**
     * Ordinal lookup: 0 is NO_LOCATION, 1 MISSING_FAVORITE and 2 FOUND; any other index throws
     * ArrayIndexOutOfBoundsException during construction.
     */
    private val resultType: InstantETAResultType = InstantETAResultType.values()[resultTypeIndex]
    /**
     * Starts null and is the only mutable field here; because equals and hashCode read it, setting
     * it changes both results.
     */
    var resolvedIndex: Int? = null
    private val resultTypeIndex: Int = resultTypeIndex
    val description: String = description
    val descriptionColors: Colors = descriptionColors
    val accessibilityLabel: String = accessibilityLabel
    private val backgroundColors: Colors = backgroundColors
    val deepLinkPath: String = deepLinkPath
    val imagesOverlay: Array<ImageViewModel> = imagesOverlay
    val icon: ImageViewModel = icon
    val etaText: String? = etaText
    val travelModes: Array<TravelMode> = travelModes

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires identical runtime classes, so a base widget never equals a subclass instance
        // even when every shared field matches.
        if (javaClass != other?.javaClass) return false

        other as InstantETAWidget

        if (resultTypeIndex != other.resultTypeIndex) return false
        if (description != other.description) return false
        if (descriptionColors != other.descriptionColors) return false
        if (accessibilityLabel != other.accessibilityLabel) return false
        if (backgroundColors != other.backgroundColors) return false
        if (deepLinkPath != other.deepLinkPath) return false
        if (!imagesOverlay.contentEquals(other.imagesOverlay)) return false
        if (icon != other.icon) return false
        if (etaText != other.etaText) return false
        if (resolvedIndex != other.resolvedIndex) return false
        if (resultType != other.resultType) return false
        if (!travelModes.contentEquals(other.travelModes)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = resultTypeIndex
        result = 31 * result + description.hashCode()
        result = 31 * result + descriptionColors.hashCode()
        result = 31 * result + accessibilityLabel.hashCode()
        result = 31 * result + backgroundColors.hashCode()
        result = 31 * result + deepLinkPath.hashCode()
        result = 31 * result + imagesOverlay.contentHashCode()
        result = 31 * result + icon.hashCode()
        // A null etaText contributes 0 to the hash.
        result = 31 * result + (etaText?.hashCode() ?: 0)
        // A null resolvedIndex contributes 0, the same as an index of 0.
        result = 31 * result + (resolvedIndex ?: 0)
        result = 31 * result + resultType.hashCode()
        result = 31 * result + travelModes.contentHashCode()
        return result
    }

    enum class InstantETAResultType {
        NO_LOCATION,
        MISSING_FAVORITE,
        FOUND
    }
}
