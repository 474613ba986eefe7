/*
 * Assembles the TicketDetails shown for one ticket from the ticket's own fields plus a freshly
 * computed usage period and activation summary. The usage period is computed first, and its
 * failure ends the conversion. Everything after it runs inside one try block, so a runtime
 * exception from a getter, formatter or converter becomes an error result instead of escaping.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.helpers.ImmutableLists;
import com.belsavik.justride.sdk.helpers.PriceFormatter;
import com.belsavik.justride.sdk.helpers.SafeConversionUtils;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.barcode.BarcodeGeneratorFactory;
import com.belsavik.justride.sdk.jobs.ticket.usage_period.UsagePeriodProcessorJob;
import com.belsavik.justride.sdk.models.brand_data.Station;
import com.belsavik.justride.sdk.models.ticket.TicketDetails;
import com.belsavik.justride.sdk.models.ticket.UsagePeriodInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticket screen's details of a ticket: its summary fields as dates, the formatted price, the
 * activation summary, the usage period and the names of its barcodes.
 */
public class TicketDetailsFactory {

    private final ActivationSummaryFactory activationSummaryFactory;
    private final PriceFormatter priceFormatter;
    private final SafeConversionUtils safeConversionUtils;
    /**
     * Run anew on every conversion, so the usage period is worked out from the ticket passed in.
     */
    private final UsagePeriodProcessorJob usagePeriodProcessorJob;
    private final ExceptionToErrorConverter exceptionToErrorConverter;

    public TicketDetailsFactory(final ActivationSummaryFactory activationSummaryFactory,
                                final PriceFormatter priceFormatter,
                                final SafeConversionUtils safeConversionUtils,
                                final UsagePeriodProcessorJob usagePeriodProcessorJob,
                                final ExceptionToErrorConverter exceptionToErrorConverter) {
        this.activationSummaryFactory = activationSummaryFactory;
        this.priceFormatter = priceFormatter;
        this.safeConversionUtils = safeConversionUtils;
        this.usagePeriodProcessorJob = usagePeriodProcessorJob;
        this.exceptionToErrorConverter = exceptionToErrorConverter;
    }

    public JobResult<TicketDetails> convert(final Ticket ticket) {
        final JobResult<UsagePeriodInfo> usagePeriod = usagePeriodProcessorJob.execute(ticket);
        if (usagePeriod.hasFailed()) {
            return new JobResult<>(null, usagePeriod.getFailure());
        }
        try {
            Station origin = null;
            Station destination = null;
            List<Station> via = null;
            if (ticket.getRoute() != null) {
                // A route without an origin or destination station gives null for that end rather
                // than failing.
                origin = ticket.getRoute().getOriginStation() == null ? null : ticket.getRoute().getOriginStation().getStation();
                destination = ticket.getRoute().getDestinationStation() == null ? null : ticket.getRoute().getDestinationStation().getStation();
                // Via stations stay null when the route has none; otherwise they are converted in
                // order and copied through ImmutableLists.nullableCopyOf.
                via = ImmutableLists.nullableCopyOf(new StationListBuilder()
                        .withStationInternalList(ticket.getRoute().getAvailableViaStations()).build());
            }
            // Without a validity period, both bounds are null and go through toDateOrEpoch like
            // any other missing timestamp.
            final Long validFrom = ticket.getValidityPeriod() == null ? null : ticket.getValidityPeriod().getValidFromTimestamp();
            final Long validTo = ticket.getValidityPeriod() == null ? null : ticket.getValidityPeriod().getValidToTimestamp();
            // The argument order must match the TicketDetails constructor. A null state throws on
            // name() and ends up in the catch below. The finalisation timestamp goes through
            // toDate, while the other timestamps use toDateOrEpoch. Null symbol ids become an
            // empty list, and the refund flag is false unless it is exactly TRUE, so null counts
            // as false.
            return new JobResult<>(new TicketDetails(
                    ticket.getId(),
                    ticket.getProductName(),
                    ticket.getFareType(),
                    ticket.getState().name(),
                    ticket.getPrice(),
                    priceFormatter.format(ticket.getPrice()),
                    safeConversionUtils.toDateOrEpoch(ticket.getPurchasedTimestamp()),
                    safeConversionUtils.toDateOrEpoch(validFrom),
                    safeConversionUtils.toDateOrEpoch(validTo),
                    safeConversionUtils.toDate(ticket.getFinalizationTimestamp()),
                    safeConversionUtils.toDateOrEpoch(ticket.getExpectedFinalizationTimestamp()),
                    activationSummaryFactory.create(ticket),
                    usagePeriod.getSuccess(),
                    origin,
                    destination,
                    via,
                    ticket.getComposite(),
                    ticket.getTicketStrapline(),
                    ticket.getTicketSymbolIds() == null ? new ArrayList<String>() : ticket.getTicketSymbolIds(),
                    ticket.getIdentityInformation() == null ? null : ticket.getIdentityInformation().getProofId(),
                    ticket.getExternalTicketReference(),
                    ticket.getOriginalTicketId(),
                    Boolean.TRUE.equals(ticket.getSelfServiceRefundEnabled()),
                    new BarcodeGeneratorFactory().createSummaries(ticket.getPayloads())), null);
        } catch (RuntimeException e) {
            // Only RuntimeException is caught here, and the converter decides which error the
            // caller gets.
            return new JobResult<>(null, exceptionToErrorConverter.convertExceptionToError(e));
        }
    }
}
