package com.belsavik.justride.sdk.ui.features.universalticket.details.trip

/**
 * The trip part of a ticket's details: where it goes (names and zones), what was bought and its
 * price as shown.
 */
internal data class Trip(
    val productDisplayName: String,
    val compositeProductDisplayName: String?,
    val originName: String?,
    val originZoneId: String?,
    val destinationName: String?,
    val destinationZoneId: String?,
    val ticketStrapline: String?,
    val formattedPrice: String?,
)
