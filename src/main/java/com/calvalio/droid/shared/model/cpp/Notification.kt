/*
 * Models one entry in a notification list: either a troubleshooting-section marker or a nearby
 * service with an optional alarm id, alert subscription type and next departure time. The private
 * predicates sort each entry into a rank: alarm, default, or service alert. compareTo orders
 * entries by that rank alone. Equality and hashing use service, alarm id, alert type and the
 * troubleshooting flag, but not nextDeparture.
 */
package com.calvalio.droid.shared.model.cpp

import java.io.Serializable

class Notification : Serializable, Comparable<Notification> {
    var service
            : NearbyService? = null
        private set
    /**
     * -1 means no alarm; hasAlarm tests exactly this value.
     */
    var alarmId = -1
        private set
    var nextDeparture: Long = 0
        private set
    var isTroubleshootingSection: Boolean = false
        private set
    var serviceAlertType
            : NearbyRoute.AlertSubscriptionType = NearbyRoute.AlertSubscriptionType.NEVER
        private set

    /**
     * Leaves service null, the alert type NEVER and nextDeparture 0, so only the flag tells this
     * entry apart.
     */
    constructor(isTroubleshootingSection: Boolean) {
        this.isTroubleshootingSection = isTroubleshootingSection
        alarmId = -1
    }

    @JvmOverloads
    constructor(service: NearbyService, alarmId: Int = -1, serviceAlertType: Int = -1, timestamp: Int = 0) {
        this.service = service
        this.alarmId = alarmId
        // The timestamp is taken as seconds and turned into milliseconds. Multiplying by 1000L
        // widens to Long first, so 1,700,000,000 gives 1,700,000,000,000 instead of overflowing
        // Int.
        nextDeparture = timestamp * 1000L

        // An index outside the enum range, including the default -1, keeps NEVER. For example,
        // index 1 picks the second constant.
        if (serviceAlertType >= 0 && serviceAlertType < NearbyRoute.AlertSubscriptionType.values().size) {
            this.serviceAlertType = NearbyRoute.AlertSubscriptionType.values()[serviceAlertType]
        }
    }

    private fun hasAlarm(): Boolean {
        return alarmId != -1
    }

    private fun isDefault(): Boolean {
        // An entry is default only when it has no alarm, no alert subscription and no
        // troubleshooting flag.
        return !this.hasAlarm() && !this.hasServiceAlert() && !isTroubleshootingSection
    }

    private fun hasServiceAlert(): Boolean {
        return serviceAlertType != NearbyRoute.AlertSubscriptionType.NEVER
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Notification) return false
        // nextDeparture is not compared, so two entries that differ only in departure time are
        // equal.
        if (alarmId != other.alarmId) return false
        if (isTroubleshootingSection != other.isTroubleshootingSection) return false
        if (service != other.service) return false
        return serviceAlertType == other.serviceAlertType
    }

    override fun hashCode(): Int {
        val prime = 31
        var result = 1
        result = prime * result + (if (service == null) 0 else service.hashCode())
        result = prime * result + alarmId
        result = prime * result + serviceAlertType.hashCode()
        result = prime * result + if (isTroubleshootingSection) 1 else 0
        return result
    }

    // Alarms < Defaults < Service Alerts
    override fun compareTo(other: Notification): Int {
        // Compare by type: 0 = Alarm; 1 = Default; 2 = Service Alert
        val mine = if (this.hasAlarm())
            // An alarm ranks first even when an alert or the troubleshooting flag is also set. A
            // troubleshooting entry without an alarm ranks 2, alongside service alerts.
            0
        else
            (if (this.isDefault())
                1
            else
                2)

        val that = if (other.hasAlarm())
            0
        else
            (if (other.isDefault())
                1
            else
                2)

        // Ranks lie in 0..2, so the difference cannot overflow. Alarm versus service alert gives
        // -2. Equal ranks give 0 even for entries that are not equal.
        return mine - that
    }

    companion object {
        private const val serialVersionUID = 764376258815068962L
    }
}
