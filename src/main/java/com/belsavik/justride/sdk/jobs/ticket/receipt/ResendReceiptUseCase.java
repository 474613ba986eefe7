/*
 * Wraps a single broker call as a use case. The nested Factory holds the shared receipt client and
 * binds it to one ticket id. execute builds a ResendReceiptRequest for that id, runs the HTTP job
 * and passes on only its failure.
 */
package com.belsavik.justride.sdk.jobs.ticket.receipt;

import com.belsavik.justride.sdk.api.broker.ticket.receipt.ResendReceiptClient;
import com.belsavik.justride.sdk.internal.models.ticket.ResendReceiptRequest;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;

/**
 * Has the backend e-mail a ticket's receipt again.
 */
public class ResendReceiptUseCase implements UseCase<Void> {

    private final ResendReceiptClient resendReceiptClient;
    private final String ticketId;

    private ResendReceiptUseCase(final ResendReceiptClient resendReceiptClient, final String ticketId) {
        this.resendReceiptClient = resendReceiptClient;
        this.ticketId = ticketId;
    }

    @Override
    public JobResult<Void> execute() {
        // The response body is dropped. Success is a JobResult with both values null, and a
        // failure from the executed HTTP job is returned as this use case's failure.
        return new JobResult<>(null, resendReceiptClient.getHttpJob(new ResendReceiptRequest(ticketId)).execute().getFailure());
    }

    public static class Factory {
        private final ResendReceiptClient resendReceiptClient;

        public Factory(final ResendReceiptClient resendReceiptClient) {
            this.resendReceiptClient = resendReceiptClient;
        }

        public ResendReceiptUseCase create(final String ticketId) {
            return new ResendReceiptUseCase(resendReceiptClient, ticketId);
        }
    }
}
