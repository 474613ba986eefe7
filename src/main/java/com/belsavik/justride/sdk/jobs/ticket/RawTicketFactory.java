/*
 * Wraps a ticket as a RawTicket for storage: the JsonConverter serialises it to JSON, and its id
 * and activation details are kept beside that body.
 */
package com.belsavik.justride.sdk.jobs.ticket;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.internal.models.ticket.RawTicket;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;

import org.json.JSONException;

/**
 * The stored form of a ticket: its id, its JSON body and its activation details.
 */
public class RawTicketFactory {

    private final JsonConverter jsonConverter;

    public RawTicketFactory(final JsonConverter jsonConverter) {
        this.jsonConverter = jsonConverter;
    }

    public JobResult<RawTicket> create(final Ticket ticket) {
        try {
            // Only the JSON conversion can fail here; in that case no RawTicket is built.
            return new JobResult<>(new RawTicket(ticket.getId(), jsonConverter.convert(ticket), ticket.getActivationDetails()), null);
        } catch (JSONException e) {
            // A JSON failure becomes a JsonError with the exception's message, and the success
            // value is null.
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }
}
