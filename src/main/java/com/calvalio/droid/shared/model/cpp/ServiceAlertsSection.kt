/*
 * Groups alert cells under an optional title with a collapsed flag; equality and hashing compare
 * the title, the flag and the cells array element by element via contentEquals and
 * contentHashCode, since plain array equality would compare only references.
 */
package com.calvalio.droid.shared.model.cpp

class ServiceAlertsSection(
    val title: String?,
    val isCollapsed: Boolean,
    val serviceAlertsCells: Array<ServiceAlertsCell>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ServiceAlertsSection
        if (title != other.title) return false
        if (isCollapsed != other.isCollapsed) return false
        if (!serviceAlertsCells.contentEquals(other.serviceAlertsCells)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + isCollapsed.hashCode()
        result = 31 * result + serviceAlertsCells.contentHashCode()
        return result
    }
}
