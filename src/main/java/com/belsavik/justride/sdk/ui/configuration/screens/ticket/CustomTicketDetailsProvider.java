package com.belsavik.justride.sdk.ui.configuration.screens.ticket;

import com.belsavik.justride.sdk.models.wallet.TicketSummary;

/**
 * Set by the app to give the ticket face extra details for a ticket, as a JSON object text.
 */
public interface CustomTicketDetailsProvider {
    String getCustomDetailsForTicket(TicketSummary ticketSummary);
}
