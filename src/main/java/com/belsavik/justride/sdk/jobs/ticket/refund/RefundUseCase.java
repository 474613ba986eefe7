/*
 * Carries out the refund that a RefundPreview describes. It builds a RefundRequest from the
 * preview, runs a RefundJob over the preview's refundable ticket ids, and reports only success or
 * a mapped error; the refund response itself is dropped. Failures go through a
 * BrokerHttpErrorMapper set up for the ticket.refund domain.
 */
package com.belsavik.justride.sdk.jobs.ticket.refund;

import com.belsavik.justride.sdk.error.constants.TicketManagementErrorConstants;
import com.belsavik.justride.sdk.error.ticket.RefundError;
import com.belsavik.justride.sdk.internal.models.ticket.RefundRequest;
import com.belsavik.justride.sdk.internal.models.ticket.RefundResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpErrorMapper;
import com.belsavik.justride.sdk.models.ticket.RefundPreview;

public class RefundUseCase implements UseCase<Void> {

    private final RefundJob.Factory refundJobFactory;
    private final RefundPreview refundPreview;

    @Override
    public JobResult<Void> execute() {
        // The preview is the only input: it supplies both the request and the list of local
        // tickets that the refund job removes.
        RefundRequest request = new RefundRequest.Factory().create(refundPreview);
        JobResult<RefundResponse> refundResult =
                refundJobFactory.create(request, refundPreview.getRefundableTicketIds()).execute();

        if (refundResult.hasFailed()) {
            // This path covers both a failed refund call and the RefundError the job returns when
            // saving the refunded tickets fails.
            return notifyHttpError(refundResult.getFailure());
        }

        // Success carries no value, so both parts of the result are null.
        return new JobResult<>(null, null);
    }

    private JobResult<Void> notifyHttpError(com.belsavik.justride.sdk.error.Error error) {
        // This mapper has the same unsupported-brand mapping as the preview use case, plus a
        // second one from the TicketManagement invalid refund amount code to the matching refund
        // code.
        BrokerHttpErrorMapper errorMapper = new BrokerHttpErrorMapper.Builder("ticket.refund")
                .addErrorMapping(
                        "TicketManagement",
                        TicketManagementErrorConstants.CODE_UNSUPPORTED_BRAND,
                        "ticket.refund",
                        RefundError.CODE_UNSUPPORTED,
                        "Unsupported")
                .addErrorMapping(
                        "TicketManagement",
                        TicketManagementErrorConstants.CODE_INVALID_REFUND_AMOUNT,
                        "ticket.refund",
                        RefundError.CODE_INVALID_REFUND_AMOUNT,
                        "Invalid refund amount")
                .build();
        return new JobResult<>(null, errorMapper.mapError(error));
    }

    private RefundUseCase(RefundJob.Factory refundJobFactory, RefundPreview refundPreview) {
        this.refundJobFactory = refundJobFactory;
        this.refundPreview = refundPreview;
    }

    public static class Factory {

        private final RefundJob.Factory refundJobFactory;

        public Factory(RefundJob.Factory refundJobFactory) {
            this.refundJobFactory = refundJobFactory;
        }

        public RefundUseCase create(RefundPreview refundPreview) {
            return new RefundUseCase(refundJobFactory, refundPreview);
        }
    }
}
