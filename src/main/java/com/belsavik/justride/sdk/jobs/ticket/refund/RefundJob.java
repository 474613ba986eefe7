/*
 * Runs a ticket refund as one job with three steps: the refund HTTP call, removal of the local
 * refundable tickets, then storage of the tickets the server returns. Nothing local changes unless
 * the refund call succeeds, and the save runs whatever the delete did. A nested Factory holds the
 * client and the two ticket jobs, so each RefundJob only needs a request and the ids to remove.
 */
package com.belsavik.justride.sdk.jobs.ticket.refund;

import com.belsavik.justride.sdk.api.broker.ticket.refund.RefundClient;
import com.belsavik.justride.sdk.error.ticket.RefundError;
import com.belsavik.justride.sdk.internal.models.ticket.RefundRequest;
import com.belsavik.justride.sdk.internal.models.ticket.RefundResponse;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.delete.DeleteTicketsJob;
import com.belsavik.justride.sdk.jobs.ticket.save.SaveTicketsJob;

import java.util.List;

/**
 * Refunds a group of tickets. It sends the refund, then replaces the local refundable tickets
 * with the tickets the server returns as refunded.
 */
public class RefundJob implements Job<RefundResponse> {

    private final RefundRequest refundRequest;
    /**
     * These are the ids of the tickets removed locally after a successful refund. They come from
     * the caller and are not matched against the server response.
     */
    private final List<String> refundableTicketIds;
    private final RefundClient refundClient;
    private final SaveTicketsJob saveTicketsJob;
    private final DeleteTicketsJob deleteTicketsJob;

    RefundJob(
            RefundRequest refundRequest,
            List<String> refundableTicketIds,
            RefundClient refundClient,
            SaveTicketsJob saveTicketsJob,
            DeleteTicketsJob deleteTicketsJob) {

        this.refundRequest = refundRequest;
        this.refundableTicketIds = refundableTicketIds;
        this.refundClient = refundClient;
        this.saveTicketsJob = saveTicketsJob;
        this.deleteTicketsJob = deleteTicketsJob;
    }

    @Override
    public JobResult<RefundResponse> execute() {

        JobResult<RefundResponse> refundResult =
                refundClient.getHttpJob(refundRequest)
                        .execute();

        // A failed refund call is passed through unchanged so the caller's error mapper can act on
        // it; the local tickets are kept.
        if (refundResult.hasFailed()) {
            return new JobResult<>(null, refundResult.getFailure());
        }

        // Runs only once the refund went through, and its result is not inspected.
        deleteTicketsJob.execute(refundableTicketIds);

        RefundResponse refundResponse = refundResult.getSuccess();

        // Only the tickets in the response's refunded list are saved. Because the delete has
        // already run, a removed ticket that is missing from this list stays absent locally.
        JobResult<Void> saveResult =
                saveTicketsJob.execute(refundResponse.getTicketsRefunded());

        // A save failure is wrapped in a RefundError with code 900 and the message "Unexpected
        // error", keeping the original failure as its cause. By this point the refund has gone
        // through on the server, and the deletions above are not undone.
        if (saveResult.hasFailed()) {
            RefundError refundError = new RefundError(
                    Integer.valueOf(900),
                    "Unexpected error",
                    saveResult.getFailure());
            return new JobResult<>(null, refundError);
        }

        // The success value is the server's refund response; nothing produced by the save is
        // returned.
        return new JobResult<>(refundResult.getSuccess(), null);
    }

    /**
     * Holds the dependencies shared by every refund, so create only binds the request and ticket
     * ids for each call.
     */
    public static class Factory {
        private final RefundClient refundClient;
        private final SaveTicketsJob saveTicketsJob;
        private final DeleteTicketsJob deleteTicketsJob;

        public Factory(RefundClient refundClient,
                       SaveTicketsJob saveTicketsJob,
                       DeleteTicketsJob deleteTicketsJob) {
            this.refundClient = refundClient;
            this.saveTicketsJob = saveTicketsJob;
            this.deleteTicketsJob = deleteTicketsJob;
        }

        public RefundJob create(RefundRequest refundRequest, List<String> refundableTicketIds) {
            return new RefundJob(refundRequest, refundableTicketIds,
                    refundClient, saveTicketsJob, deleteTicketsJob);
        }
    }
}
