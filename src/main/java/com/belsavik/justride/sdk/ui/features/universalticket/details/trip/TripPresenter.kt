/*
 * Turns a trip into display strings for a ticket details screen: the price, origin and destination
 * labels, and a spoken accessibility summary built from Android string resources. Each private
 * property reads from the trip on every access rather than caching. The accessibility text picks a
 * route or no-route template based on whether both names are present, and the route in turn picks
 * a zoned or unzoned template.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.details.trip

import android.content.res.Resources
import com.belsavik.justride.sdk.R
import com.belsavik.justride.sdk.internal.models.ticket.TicketDisplayConfiguration

internal class TripPresenter(
    private val trip: Trip,
    private val resources: Resources,
    var ticketDisplayConfiguration: TicketDisplayConfiguration? = null,
) {
    private val originName: String?
        get() = trip.originName

    private val destinationName: String?
        get() = trip.destinationName

    private val originZoneId: String?
        get() = trip.originZoneId

    private val destinationZoneId: String?
        get() = trip.destinationZoneId

    private val ticketStrapline: String?
        get() = trip.ticketStrapline

    /**
     * A missing price becomes an empty string, so the accessibility templates get "" rather than
     * null for the price argument.
     */
    internal fun getFormattedPrice(): String = trip.formattedPrice ?: ""

    /**
     * The zone id follows a space, and trim drops that space when the zone is absent: origin
     * "Leeds" with zone "2" gives "Leeds 2", and without a zone gives "Leeds".
     */
    fun getOrigin(): String = "$originName ${originZoneId.orEmpty()}".trim()

    fun getDestination(): String = "$destinationName ${destinationZoneId.orEmpty()}".trim()

    /**
     * Returns null while no configuration has been assigned, so callers can tell unset apart from
     * false.
     */
    internal fun getShowTicketPrice(): Boolean? = ticketDisplayConfiguration?.showTicketPrice

    /**
     * Empty strings count as missing, so a blank name selects the no-route accessibility text.
     */
    fun hasOriginDestination(): Boolean = !originName.isNullOrEmpty() && !destinationName.isNullOrEmpty()

    val accessibilityText: String
        get() {
            return if (hasOriginDestination()) {
                resources.getString(
                    R.string.com_belsavik_justride_sdk_universal_ticket_details_accessibility_label_trip_info_route,
                    productDisplayName,
                    ticketStrapline,
                    getFormattedPrice(),
                    route,
                )
            } else {
                resources.getString(
                    R.string.com_belsavik_justride_sdk_universal_ticket_details_accessibility_label_trip_info_no_route,
                    productDisplayName,
                    ticketStrapline,
                    getFormattedPrice(),
                )
            }
        }

    private val route: String
        get() {
            // Zones are shown only when both ids are non-null; if either is missing, the unzoned
            // template is used.
            return if (originZoneId != null && destinationZoneId != null) {
                resources.getString(
                    R.string.com_belsavik_justride_sdk_universal_ticket_details_accessibility_label_route_zones,
                    originName,
                    originZoneId,
                    destinationName,
                    destinationZoneId,
                )
            } else {
                resources.getString(
                    R.string.com_belsavik_justride_sdk_universal_ticket_details_accessibility_label_route_no_zones,
                    originName,
                    destinationName,
                )
            }
        }

    internal val productDisplayName: String
        get() = if (trip.compositeProductDisplayName.isNullOrEmpty()) {
            trip.productDisplayName
        } else {
            resources.getString(
                R.string.com_belsavik_justride_sdk_universal_ticket_details_trip_product_label_with_composite,
                trip.productDisplayName,
                trip.compositeProductDisplayName,
            )
        }
}
