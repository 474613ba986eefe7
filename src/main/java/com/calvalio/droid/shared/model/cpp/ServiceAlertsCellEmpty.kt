package com.calvalio.droid.shared.model.cpp

/**
 * Shown when a section has no alerts at all.
 */
data class ServiceAlertsCellEmpty(
    val title: String,
    val imageEmoji: String,
    val subtitle: String?
) : ServiceAlertsCell(0)
