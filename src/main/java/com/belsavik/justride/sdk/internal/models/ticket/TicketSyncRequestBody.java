/*
 * Carries the per-ticket sync entries of the request body. setTicketSyncData replaces the held
 * list by reference and does not copy it.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import java.util.List;

public class TicketSyncRequestBody {

    private List<TicketSyncData> ticketSyncData;

    public void setTicketSyncData(final List<TicketSyncData> ticketSyncData) {
        this.ticketSyncData = ticketSyncData;
    }
}
