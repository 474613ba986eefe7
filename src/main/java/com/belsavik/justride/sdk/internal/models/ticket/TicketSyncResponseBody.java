/*
 * Reply body of a ticket sync: the tickets the server holds and the ticket ids to delete.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import java.util.ArrayList;
import java.util.List;

public class TicketSyncResponseBody {

    private List<RawTicket> ticketList;
    private List<String> ticketToDeletedIds;

    public List<RawTicket> getTicketList() {
        // A missing list reads as a new empty list each time, so callers can iterate without a
        // null check, but anything added to that list is not kept.
        return ticketList == null ? new ArrayList<RawTicket>() : ticketList;
    }

    public List<String> getTicketToDeletedIds() {
        return ticketToDeletedIds == null ? new ArrayList<String>() : ticketToDeletedIds;
    }
}
