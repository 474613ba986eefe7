/*
 * Gives a colours generator for a ticket whose state reports itself active, and fails with a
 * TicketValidationError otherwise. Factory fixes the ticket and the high-contrast choice at
 * creation. Each execute builds a new internal generator from the shared internal generator
 * factory and wraps it in the public VisualValidationColoursGenerator.
 */
package com.belsavik.justride.sdk.jobs.visval;

import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;

/**
 * The validation colours generator of an active ticket; other tickets have none.
 */
public class GetVisualValidationColoursJob implements Job<VisualValidationColoursGenerator> {

    private final VisualValidationColoursInternalGenerator.Factory internalGeneratorFactory;
    private final Ticket ticket;
    private final boolean highContrast;

    GetVisualValidationColoursJob(final VisualValidationColoursInternalGenerator.Factory internalGeneratorFactory,
                                  final Ticket ticket, final boolean highContrast) {
        this.internalGeneratorFactory = internalGeneratorFactory;
        this.ticket = ticket;
        this.highContrast = highContrast;
    }

    @Override
    public JobResult<VisualValidationColoursGenerator> execute() {
        // A ticket with no state is treated like an inactive one and gets the same error.
        if (ticket.getState() == null || !ticket.getState().isActive()) {
            return new JobResult<>(null, new TicketValidationError(101, "Ticket is not active"));
        }
        // The generator does not keep the ticket; the colours it later gives depend only on the
        // time and the high-contrast flag.
        return new JobResult<>(new VisualValidationColoursGenerator(internalGeneratorFactory.create(highContrast)), null);
    }

    public static class Factory {
        private final VisualValidationColoursInternalGenerator.Factory internalGeneratorFactory;

        public Factory(final VisualValidationColoursInternalGenerator.Factory internalGeneratorFactory) {
            this.internalGeneratorFactory = internalGeneratorFactory;
        }

        public GetVisualValidationColoursJob create(final Ticket ticket, final boolean highContrast) {
            return new GetVisualValidationColoursJob(internalGeneratorFactory, ticket, highContrast);
        }
    }
}
