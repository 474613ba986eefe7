/*
 * Gives a barcode generator for a ticket, looked up by id or passed in directly, and refuses
 * tickets that carry no payloads.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketJob;

/**
 * A barcode generator for one ticket; a ticket without payloads has none.
 */
public class GetBarcodeGeneratorJob {

    private final GenerateDynamicPayloadJob generateDynamicPayloadJob;
    private final GetTicketJob getTicketJob;

    public GetBarcodeGeneratorJob(final GenerateDynamicPayloadJob generateDynamicPayloadJob, final GetTicketJob getTicketJob) {
        this.generateDynamicPayloadJob = generateDynamicPayloadJob;
        this.getTicketJob = getTicketJob;
    }

    public JobResult<BarcodeInternalGenerator> getBarcodeGenerator(final Ticket ticket) {
        // A null payload list and an empty one both give error 103, so a generator is only built
        // for a ticket with at least one payload.
        if (ticket.getPayloads() == null || ticket.getPayloads().isEmpty()) {
            return new JobResult<>(null, new TicketValidationError(103, "Ticket has no barcode"));
        }
        return new JobResult<>(new BarcodeInternalGenerator(generateDynamicPayloadJob, ticket), null);
    }

    /**
     * Loads the ticket through GetTicketJob and passes a lookup failure on unchanged; a found
     * ticket then takes the payload check of the overload above.
     */
    public JobResult<BarcodeInternalGenerator> getBarcodeGenerator(final String ticketId) {
        final JobResult<Ticket> ticket = getTicketJob.execute(ticketId);
        if (ticket.hasFailed()) {
            return new JobResult<>(null, ticket.getFailure());
        }
        return getBarcodeGenerator(ticket.getSuccess());
    }
}
