package com.calvalio.droid.shared.model.cpp

/**
 * Shown when the line runs normally.
 */
data class ServiceAlertsCellGoodService(
    val title: String,
    val image: ImageViewModel?
) : ServiceAlertsCell(0)
