/*
 * Produces a refund preview for one ticket. It looks up the ticket by id, asks the server for
 * refund details of the ticket's group through RefundPreviewJob, and converts them with
 * RefundPreviewFactory. A failed lookup becomes a RefundError with the no-ticket-found code, while
 * server failures go through a BrokerHttpErrorMapper. The nested Factory holds the shared jobs, so
 * each use case only carries its ticket id.
 */
package com.belsavik.justride.sdk.jobs.ticket.refund;

import com.belsavik.justride.sdk.error.constants.TicketManagementErrorConstants;
import com.belsavik.justride.sdk.error.ticket.RefundError;
import com.belsavik.justride.sdk.internal.models.ticket.RefundDetails;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpErrorMapper;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketJob;
import com.belsavik.justride.sdk.models.ticket.RefundPreview;

public class RefundPreviewUseCase implements UseCase<RefundPreview> {

    private final RefundPreviewJob.Factory refundPreviewJobFactory;
    private final GetTicketJob getTicketJob;
    private final String ticketId;
    private final RefundPreviewFactory refundPreviewFactory;

    @Override
    public JobResult<RefundPreview> execute() {
        // The lookup has to succeed before anything is sent, because the group id for the server
        // request comes from the ticket itself.
        JobResult<Ticket> getTicketResult = getTicketJob.execute(ticketId);

        // This error is built directly rather than through the HTTP error mapper, and the lookup
        // failure is kept as its cause.
        if (getTicketResult.hasFailed()) {
            RefundError error = new RefundError(
                    RefundError.CODE_NO_TICKET_FOUND,
                    "No ticket found",
                    getTicketResult.getFailure());
            return new JobResult<RefundPreview>(null, error);
        }

        Ticket ticket = getTicketResult.getSuccess();
        String groupId = ticket.getGroupId();

        RefundPreviewJob refundPreviewJob = refundPreviewJobFactory.create(groupId);
        JobResult<RefundDetails> refundPreviewJobResult = refundPreviewJob.execute();

        if (refundPreviewJobResult.hasFailed()) {
            // Only failures of the preview call reach the mapper.
            return notifyHttpError(refundPreviewJobResult.getFailure());
        }

        RefundDetails refundDetails = refundPreviewJobResult.getSuccess();
        RefundPreview refundPreview = refundPreviewFactory.create(refundDetails);

        return new JobResult<>(refundPreview, null);
    }

    /**
     * A new mapper is built on each call under the ticket.refund domain. Its one mapping turns the
     * TicketManagement unsupported-brand code into the refund unsupported code; mapError decides
     * how other errors are translated.
     */
    private JobResult<RefundPreview> notifyHttpError(com.belsavik.justride.sdk.error.Error error) {
        BrokerHttpErrorMapper errorMapper = new BrokerHttpErrorMapper.Builder("ticket.refund")
                .addErrorMapping(
                        "TicketManagement",
                        TicketManagementErrorConstants.CODE_UNSUPPORTED_BRAND,
                        "ticket.refund",
                        RefundError.CODE_UNSUPPORTED,
                        "Unsupported")
                .build();
        return new JobResult<RefundPreview>(null, errorMapper.mapError(error));
    }

    private RefundPreviewUseCase(RefundPreviewJob.Factory refundPreviewJobFactory,
                                 GetTicketJob getTicketJob,
                                 RefundPreviewFactory refundPreviewFactory,
                                 String ticketId) {
        this.refundPreviewJobFactory = refundPreviewJobFactory;
        this.getTicketJob = getTicketJob;
        this.refundPreviewFactory = refundPreviewFactory;
        this.ticketId = ticketId;
    }

    public static class Factory {

        private final RefundPreviewJob.Factory refundPreviewJobFactory;
        private final GetTicketJob getTicketJob;
        private final RefundPreviewFactory refundPreviewFactory;

        public Factory(RefundPreviewJob.Factory refundPreviewJobFactory,
                       GetTicketJob getTicketJob,
                       RefundPreviewFactory refundPreviewFactory) {
            this.refundPreviewJobFactory = refundPreviewJobFactory;
            this.getTicketJob = getTicketJob;
            this.refundPreviewFactory = refundPreviewFactory;
        }

        public RefundPreviewUseCase create(String ticketId) {
            return new RefundPreviewUseCase(refundPreviewJobFactory,
                    getTicketJob, refundPreviewFactory, ticketId);
        }
    }

}
