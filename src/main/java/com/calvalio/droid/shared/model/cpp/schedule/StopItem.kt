/*
 * Represents one stop entry built on ItineraryItem, decoding a wheelchair boarding index and a
 * Long action handle where -1 means absent. Equality combines the superclass check with most stop
 * fields, the hash is just the unique identifier, and finalization passes any remaining handle to
 * FinalizeDispatcher.
 */
package com.calvalio.droid.shared.model.cpp.schedule

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ItineraryItem
import com.calvalio.droid.shared.model.cpp.StopPath
import com.calvalio.droid.shared.model.cpp.WheelchairAccessibilityType
import com.calvalio.droid.shared.util.FinalizeDispatcher

class StopItem(val name: String, val hint: String?, val subtitle: String?, val detail: String?, val selected: Boolean, val enabled: Boolean, val shouldExtendFirstPath: Boolean, val shouldShowSeparator: Boolean, wheelchairBoardingIndex: Int, val uniqueIdentifier: Int, val connectedLines: String?, stopPath: StopPath, val accessibilityLabel: String, userActionValue: Long, val textColor: Colors, itemType: Int) : ItineraryItem(itemType, stopPath) {
    /**
     * Only -1 gives null; any other out-of-range index throws during construction.
     */
    val wheelchairBoarding: WheelchairAccessibilityType? = if (wheelchairBoardingIndex != -1) WheelchairAccessibilityType.values()[wheelchairBoardingIndex] else null

    /**
     * Kept as a nullable var so finalize can clear it after dispatch.
     */
    var userAction: Long? = if (userActionValue != -1L) userActionValue else null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other == null || javaClass != other.javaClass) {
            return false
        } else if (!super.equals(other)) {
            return false
        }
        val stopItem = other as StopItem
        if (name != stopItem.name) {
            return false
        } else if (hint != stopItem.hint) {
            return false
        } else if (subtitle != stopItem.subtitle) {
            return false
        } else if (detail != stopItem.detail) {
            return false
        } else if (selected != stopItem.selected) {
            return false
        } else if (enabled != stopItem.enabled) {
            return false
        } else if (shouldExtendFirstPath != stopItem.shouldExtendFirstPath) {
            return false
        } else if (shouldShowSeparator != stopItem.shouldShowSeparator) {
            return false
        } else if (wheelchairBoarding != stopItem.wheelchairBoarding) {
            return false
        } else if (uniqueIdentifier != stopItem.uniqueIdentifier) {
            return false
        } else if (connectedLines != stopItem.connectedLines) {
            return false
        }

        // textColor and userAction are never compared, so two items differing only in those are
        // equal.
        return accessibilityLabel == stopItem.accessibilityLabel
    }

    protected fun finalize() {
        if (userAction != null) {
            FinalizeDispatcher.dispatchFinalize(userAction!!)
        }

        // Clearing after dispatch means a repeated finalize call passes nothing.
        userAction = null
    }

    override fun hashCode(): Int {
        // Consistent with equals because uniqueIdentifier is one of the compared fields; items
        // sharing an identifier but differing elsewhere collide yet stay unequal.
        return uniqueIdentifier
    }
}
