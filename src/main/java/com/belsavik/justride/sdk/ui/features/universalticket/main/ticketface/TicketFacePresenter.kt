/*
 * Picks the custom ticket details JSON string for a ticket, using a provider when one is given and
 * the screen configuration's string otherwise. The presenter keeps no state, and it never returns
 * a null or blank string.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.main.ticketface

import com.belsavik.justride.sdk.models.wallet.TicketSummary
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.CustomTicketDetailsProvider
import com.belsavik.justride.sdk.ui.features.universalticket.UniversalTicketScreenConfiguration

internal class TicketFacePresenter() {

    fun getCustomTicketDetails(
        customTicketDetailsProvider: CustomTicketDetailsProvider?,
        ticketScreenConfiguration: UniversalTicketScreenConfiguration,
        ticketSummary: TicketSummary,
    ): String {

        // A supplied provider always wins: if it returns blank, the result is "{}", not the
        // configuration string.
        val customDetails = if (customTicketDetailsProvider != null) {
            customTicketDetailsProvider.getCustomDetailsForTicket(ticketSummary)
        } else {
            ticketScreenConfiguration.customTicketDetailsJsonString
        }

        return if (customDetails.isNullOrBlank()) "{}" else customDetails
    }
}
