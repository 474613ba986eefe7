package com.calvalio.droid.shared.model.cpp

/**
 * The title of a collapsed section; a tap sends nativeHandle back to expand it.
 */
data class ServiceAlertsHiddenTitleCell(
    val title: String,
    private val handle: Long
) : ServiceAlertsCell(handle)
