/*
 * Describes one route's section of a service alerts page: the service name and trip texts, nested
 * alert sections, display colours, and a PushNotification built from the push parameters. Two
 * native values, nativeHandle and timestamp, are each handed to FinalizeDispatcher during
 * finalization when non-zero and then zeroed. equals and hashCode cover the same fields, comparing
 * the sections array element by element.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.util.FinalizeDispatcher

class ServiceAlertsRouteSection(
    val name: ServiceName?,
    val headsign: String,
    val branch: String,
    val tripShortName: String,
    pushImageName: ImageViewModel,
    pushTitle: String,
    pushSubtitle: String,
    private var nativeHandle: Long,
    backgroundColor: Colors,
    timestamp: Long,
    val continuationInfo: ContinuationInfo?,
    val serviceAlertsSections: Array<ServiceAlertsSection>,
    val color: Colors,
    val textColor: Colors,
    val pageIndicatorColor: Colors,
    val titleSectionColor: Colors,
    val hiddenTitleSectionColor: Colors
) {
    var timestamp: Long = timestamp
        private set

    /**
     * Receives the same nativeHandle as this section, and pushNotification's own equality is part
     * of this class's equals and hashCode.
     */
    val pushNotification = PushNotification(pushImageName, pushTitle, pushSubtitle, nativeHandle, backgroundColor)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ServiceAlertsRouteSection
        if (name != other.name) return false
        if (headsign != other.headsign) return false
        if (branch != other.branch) return false
        if (tripShortName != other.tripShortName) return false
        // timestamp is compared but nativeHandle is not, so sections differing only in handle
        // count as equal.
        if (timestamp != other.timestamp) return false
        if (continuationInfo != other.continuationInfo) return false
        if (!serviceAlertsSections.contentEquals(other.serviceAlertsSections)) return false
        if (color != other.color) return false
        if (textColor != other.textColor) return false
        if (pageIndicatorColor != other.pageIndicatorColor) return false
        if (pushNotification != other.pushNotification) return false
        if (titleSectionColor != other.titleSectionColor) return false
        if (hiddenTitleSectionColor != other.hiddenTitleSectionColor) return false
        return true
    }

    /**
     * Each value is checked against zero before dispatch and reset afterwards, so a second
     * finalize call dispatches nothing.
     */
    protected fun finalize() {
        if (nativeHandle != 0L) {
            FinalizeDispatcher.dispatchFinalize(nativeHandle)
        }
        nativeHandle = 0
        if (timestamp != 0L) {
            FinalizeDispatcher.dispatchFinalize(timestamp)
        }
        timestamp = 0
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + headsign.hashCode()
        result = 31 * result + branch.hashCode()
        result = 31 * result + tripShortName.hashCode()
        // Uses the same fields in the same order as equals, keeping equal sections on equal
        // hashes.
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (continuationInfo?.hashCode() ?: 0)
        result = 31 * result + serviceAlertsSections.contentHashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + textColor.hashCode()
        result = 31 * result + pageIndicatorColor.hashCode()
        result = 31 * result + pushNotification.hashCode()
        result = 31 * result + titleSectionColor.hashCode()
        result = 31 * result + hiddenTitleSectionColor.hashCode()
        return result
    }

}
