/*
 * Holds a sharing feed together with the hint, title and accessibility label shown when the user
 * is signed out. Items are compared on all four values.
 */
package com.calvalio.droid.shared.model.cpp

class TransitAccountSectionItem constructor(
    val feed: SharingSystemFeed, val signedOutHint: String,
    val signedOutTitle: String, val signedOutAccessibilityLabel: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransitAccountSectionItem) return false

        if (feed != other.feed) return false
        if (signedOutHint != other.signedOutHint) return false
        if (signedOutTitle != other.signedOutTitle) return false
        if (signedOutAccessibilityLabel != other.signedOutAccessibilityLabel) return false

        return true
    }

    /**
     * Folds in the same four fields that equals checks, in the same order, multiplying by 31 at
     * each step, so equal items produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = feed.hashCode()
        result = 31 * result + signedOutHint.hashCode()
        result = 31 * result + signedOutTitle.hashCode()
        result = 31 * result + signedOutAccessibilityLabel.hashCode()
        return result
    }
}
