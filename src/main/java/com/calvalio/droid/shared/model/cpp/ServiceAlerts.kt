/*
 * Holds the alert pages of one request together with a native handle. equals and hashCode look
 * only at page contents and priority. finalize passes a non-zero handle to FinalizeDispatcher and
 * then sets it to zero.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.util.FinalizeDispatcher

/**
 * All alert pages of one request. priority is the index of the page shown first.
 */
class ServiceAlerts(
    val pages: Array<ServiceAlertsPage>,
    val priority: Int,
    nativeHandle: Long
) {
    var nativeHandle: Long = nativeHandle
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ServiceAlerts
        if (!pages.contentEquals(other.pages)) return false
        return priority == other.priority
    }

    override fun hashCode(): Int = 31 * pages.contentHashCode() + priority

    protected fun finalize() {
        if (nativeHandle != 0L) {
            FinalizeDispatcher.dispatchFinalize(nativeHandle)
        }
        nativeHandle = 0
    }
}
