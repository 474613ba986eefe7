package com.belsavik.justride.sdk.jobs.ticket.filter;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tickets this SDK can show: those with an id and a state it knows. Tickets needing the
 * universal ticket screen are kept only when that feature is in the supported list.
 */
public class FilterSupportedTicketsFunction {

    private final List<String> supportedFeatures;

    public FilterSupportedTicketsFunction(final List<String> supportedFeatures) {
        this.supportedFeatures = supportedFeatures;
    }

    public List<Ticket> apply(final List<Ticket> tickets) {
        final List<Ticket> supported = new ArrayList<>();
        for (final Ticket ticket : tickets) {
            if (ticket.getId() != null && ticket.getState() != TicketState.UNKNOWN
                    && (ticket.getLayoutPreset() == null || supportedFeatures.contains("universalTicket"))) {
                supported.add(ticket);
            }
        }
        return supported;
    }
}
