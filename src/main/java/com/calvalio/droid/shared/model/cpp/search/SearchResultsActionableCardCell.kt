/*
 * Adds a background color and two images to an actionable result cell, and widens equality to
 * cover them.
 */
package com.calvalio.droid.shared.model.cpp.search

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel

class SearchResultsActionableCardCell(
    val backgroundColor: Colors,
    val primaryImage: ImageViewModel?,
    val secondaryImage: ImageViewModel?,
    actionableImage: ActionableImage?,
    handle: Long,
    firstValue: Long,
    image: ImageViewModel?,
    title: String?,
    subtitle: String?,
    cellType: Int,
    sortKey: Long,
    secondValue: Long,
    accessibilityIdentifier: String?,
    accessibilityLabel: String
) : SearchResultsActionableCell(actionableImage, handle, firstValue, image, title, subtitle, cellType, sortKey, secondValue, accessibilityIdentifier, accessibilityLabel) {
    /**
     * The parent checks run first, so a card cell can only be equal to another card cell that also
     * passes the actionable image, label, title and type checks.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SearchResultsActionableCardCell

        if (primaryImage != other.primaryImage) return false
        if (backgroundColor != other.backgroundColor) return false
        if (secondaryImage != other.secondaryImage) return false
        // The parent does not compare handle and firstValue, but they are compared here;
        // firstValue is null when -1 was passed.
        if (handle != other.handle) return false
        if (firstValue != other.firstValue) return false

        return true
    }

    /**
     * The hash builds on the parent's hash and leaves out handle and firstValue; equal cells still
     * share a hash because every field hashed here is also compared in equals.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + (secondaryImage?.hashCode() ?: 0)
        result = 31 * result + (primaryImage?.hashCode() ?: 0)
        return result
    }
}
