package com.calvalio.droid.shared.model.cpp

/**
 * An alert: title and colour, the description, when it was posted and from which source, and
 * optional link, subtitle, header thumbnail and header action text.
 */
data class ServiceAlertsCellAlert(
    val image: ImageViewModel?,
    val title: String?,
    val color: Colors?,
    val description: String,
    val linkUrl: String?,
    val postedOn: String,
    val subtitle: String?,
    val source: String?,
    val thumbnail: ImageViewModel?,
    val actionUrl: String?,
    private val handle: Long
) : ServiceAlertsCell(handle)
