/*
 * A use case that checks the universal-ticket entitlement and, only when it is held, fetches the
 * ticket's barcode generator by id. Its Factory holds the shared job and entitlements, makes one
 * use case per ticket id, and also hands out a BarcodeGeneratorFactory.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.error.ticket.UniversalTicketError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;

/**
 * A ticket's barcode generator, for brands entitled to the universal ticket.
 */
public class GetBarcodeGeneratorUseCase implements UseCase<BarcodeInternalGenerator> {

    private final GetBarcodeGeneratorJob getBarcodeGeneratorJob;
    private final ApiEntitlements apiEntitlements;
    private final String ticketId;

    GetBarcodeGeneratorUseCase(final GetBarcodeGeneratorJob getBarcodeGeneratorJob, final ApiEntitlements apiEntitlements,
                               final String ticketId) {
        this.getBarcodeGeneratorJob = getBarcodeGeneratorJob;
        this.apiEntitlements = apiEntitlements;
        this.ticketId = ticketId;
    }

    @Override
    public JobResult<BarcodeInternalGenerator> execute() {
        // The entitlement is checked before the ticket is looked up, so a brand without it gets
        // error 100 even for an unknown ticket id.
        if (!apiEntitlements.hasUniversalTicket()) {
            return new JobResult<>(null, new UniversalTicketError(100, "This API requires the universal-ticket entitlement"));
        }
        return getBarcodeGeneratorJob.getBarcodeGenerator(ticketId);
    }

    /**
     * Holds the collaborators every use case shares, so callers only supply a ticket id.
     */
    public static class Factory {
        private final GetBarcodeGeneratorJob getBarcodeGeneratorJob;
        private final BarcodeGeneratorFactory barcodeGeneratorFactory;
        private final ApiEntitlements apiEntitlements;

        public Factory(final GetBarcodeGeneratorJob getBarcodeGeneratorJob, final BarcodeGeneratorFactory barcodeGeneratorFactory,
                       final ApiEntitlements apiEntitlements) {
            this.getBarcodeGeneratorJob = getBarcodeGeneratorJob;
            this.barcodeGeneratorFactory = barcodeGeneratorFactory;
            this.apiEntitlements = apiEntitlements;
        }

        /**
         * create does not use this factory; callers fetch it here on their own.
         */
        public BarcodeGeneratorFactory getBarcodeGeneratorFactory() {
            return barcodeGeneratorFactory;
        }

        public GetBarcodeGeneratorUseCase create(final String ticketId) {
            return new GetBarcodeGeneratorUseCase(getBarcodeGeneratorJob, apiEntitlements, ticketId);
        }
    }
}
