package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.ticket.receipt.ResendReceiptUseCase;
import com.belsavik.justride.sdk.jobs.ticket.refund.RefundPreviewUseCase;
import com.belsavik.justride.sdk.jobs.ticket.refund.RefundUseCase;
import com.belsavik.justride.sdk.models.ticket.RefundPreview;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;

/**
 * Ticket receipts and refunds. Each call resolves its use case on the caller's thread and runs it
 * through the shared UseCaseExecutor.
 */
public class TicketUseCases {

    private final ServiceLocator serviceLocator;
    private final UseCaseExecutor useCaseExecutor;

    TicketUseCases(final ServiceLocator serviceLocator, final UseCaseExecutor useCaseExecutor) {
        this.serviceLocator = serviceLocator;
        this.useCaseExecutor = useCaseExecutor;
    }

    /**
     * Asks the backend to send the ticket's receipt again to the account's e-mail address.
     */
    public void requestTicketReceipt(final String ticketId, final UseCaseCallback<Void> callback) {
        final UseCase<Void> useCase = serviceLocator.get(ResendReceiptUseCase.Factory.class).create(ticketId);
        useCaseExecutor.execute(useCase, callback);
    }

    /**
     * Asks the backend what a refund of the ticket (and the tickets bought with it) would give back.
     */
    public void requestTicketRefundPreview(final String ticketId, final UseCaseCallback<RefundPreview> callback) {
        final UseCase<RefundPreview> useCase = serviceLocator.get(RefundPreviewUseCase.Factory.class).create(ticketId);
        useCaseExecutor.execute(useCase, callback);
    }

    /**
     * Requests the refund that the preview describes.
     */
    public void confirmTicketRefund(final RefundPreview refundPreview, final UseCaseCallback<Void> callback) {
        final UseCase<Void> useCase = serviceLocator.get(RefundUseCase.Factory.class).create(refundPreview);
        useCaseExecutor.execute(useCase, callback);
    }
}
