/*
 * Assembles everything needed to display one ticket into a TicketDisplayBundle. It checks the
 * universal-ticket entitlement and fetches the ticket, activating it implicitly when eligible. It
 * then converts the ticket to TicketDetails and builds state, usage-period, barcode and
 * visual-validation generators, a JSON copy of the details, a template name and the display
 * configuration. Each step returns at its first failure, wrapping the cause in
 * UniversalTicketError, and barcode and colour generators are built only for tickets whose state
 * is active.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.error.ticket.UniversalTicketError;
import com.belsavik.justride.sdk.internal.generators.TicketStateGenerator;
import com.belsavik.justride.sdk.internal.generators.UsagePeriodInfoGenerator;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketDisplayBundle;
import com.belsavik.justride.sdk.internal.models.ticket.TicketDisplayConfiguration;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;
import com.belsavik.justride.sdk.internal.models.ticket.UniversalTicketIntegratorConfiguration;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.barcode.BarcodeInternalGenerator;
import com.belsavik.justride.sdk.jobs.barcode.GetBarcodeGeneratorJob;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.ticket.state.GetTicketStateGeneratorJob;
import com.belsavik.justride.sdk.jobs.ticket.state.SelectedForValidationPredicate;
import com.belsavik.justride.sdk.jobs.ticket.usage_period.GetUsagePeriodInfoGeneratorJob;
import com.belsavik.justride.sdk.jobs.visval.GetVisualValidationColoursJob;
import com.belsavik.justride.sdk.jobs.visval.VisualValidationColoursGenerator;
import com.belsavik.justride.sdk.models.ticket.TicketDetails;

import org.json.JSONException;

public class GetTicketDisplayBundleJob {

    private final ApiEntitlements apiEntitlements;
    private final GetImplicitlyActivatedTicketUseCase.Factory getImplicitlyActivatedTicketUseCaseFactory;
    private final TicketDetailsFactory ticketDetailsFactory;
    private final GetBarcodeGeneratorJob getBarcodeGeneratorJob;
    private final GetVisualValidationColoursJob.Factory getVisualValidationColoursJobFactory;
    private final GetTicketStateGeneratorJob getTicketStateGeneratorJob;
    private final GetUsagePeriodInfoGeneratorJob getUsagePeriodInfoGeneratorJob;
    private final GetTicketDisplayConfigurationJob getTicketDisplayConfigurationJob;
    private final SelectedForValidationPredicate.Factory selectedForValidationPredicateFactory;
    private final JsonConverter jsonConverter;

    /**
     * Passed unchanged into every bundle built by this job.
     */
    private final String brandId;
    private final String brandName;


    public GetTicketDisplayBundleJob(
            final ApiEntitlements apiEntitlements,
            final GetImplicitlyActivatedTicketUseCase.Factory getImplicitlyActivatedTicketUseCaseFactory,
            final TicketDetailsFactory ticketDetailsFactory,
            final GetBarcodeGeneratorJob getBarcodeGeneratorJob,
            final GetVisualValidationColoursJob.Factory getVisualValidationColoursJobFactory,
            final GetTicketStateGeneratorJob getTicketStateGeneratorJob,
            final GetUsagePeriodInfoGeneratorJob getUsagePeriodInfoGeneratorJob,
            final GetTicketDisplayConfigurationJob getTicketDisplayConfigurationJob,
            final SelectedForValidationPredicate.Factory selectedForValidationPredicateFactory,
            final JsonConverter jsonConverter,
            final String brandId,
            final String brandName
    ) {
        this.apiEntitlements = apiEntitlements;
        this.getImplicitlyActivatedTicketUseCaseFactory = getImplicitlyActivatedTicketUseCaseFactory;
        this.ticketDetailsFactory = ticketDetailsFactory;
        this.getBarcodeGeneratorJob = getBarcodeGeneratorJob;
        this.getVisualValidationColoursJobFactory = getVisualValidationColoursJobFactory;
        this.getTicketStateGeneratorJob = getTicketStateGeneratorJob;
        this.getUsagePeriodInfoGeneratorJob = getUsagePeriodInfoGeneratorJob;
        this.getTicketDisplayConfigurationJob = getTicketDisplayConfigurationJob;
        this.selectedForValidationPredicateFactory = selectedForValidationPredicateFactory;
        this.jsonConverter = jsonConverter;
        this.brandId = brandId;
        this.brandName = brandName;
    }

    /**
     * Every step failure maps to code 900 with the cause nested; the entitlement and unknown-state
     * checks instead use codes 100 and 101 with no cause.
     */
    private JobResult<TicketDisplayBundle> notifyError(final Error failure) {
        final UniversalTicketError error =
                new UniversalTicketError(
                        900,
                        "Unexpected error",
                        failure);
        return new JobResult<>(null, error);
    }

    public JobResult<TicketDisplayBundle> getTicketDisplayBundle(
            final String ticketId, final boolean visValHighContrast,
            final UniversalTicketIntegratorConfiguration integratorConfiguration
    ) {
        // Checked first so that without the entitlement no ticket is fetched or activated.
        if (!apiEntitlements.hasUniversalTicket()) {
            return new JobResult<>(null, new UniversalTicketError(
                    100,
                    "This API requires the universal-ticket entitlement",
                    null));
        }

        // A new use case is created per call to bind the ticket id; viewing an eligible LIVE
        // ticket therefore activates it.
        final JobResult<Ticket> getTicketJobResult =
                getImplicitlyActivatedTicketUseCaseFactory.create(ticketId).execute();

        if (getTicketJobResult.hasFailed()) {
            return notifyError(getTicketJobResult.getFailure());
        }
        final Ticket ticket = getTicketJobResult.getSuccess();

        // don't do anything if we have a unknown state
        if (ticket.getState() == TicketState.UNKNOWN) {
            // Unlike notifyError's errors, this one carries no nested failure.
            final UniversalTicketError ticketError = new UniversalTicketError(
                    101,
                    "Unknown state");
            return new JobResult<>(null, ticketError);
        }

        // ticket details
        final JobResult<TicketDetails> getTicketDetailsResult = ticketDetailsFactory.convert(ticket);
        if (getTicketDetailsResult.hasFailed()) {
            return notifyError(getTicketDetailsResult.getFailure());
        }
        final TicketDetails ticketDetails = getTicketDetailsResult.getSuccess();

        // The state and usage-period generators are built for every ticket that reaches this
        // point, active or not.
        final TicketStateGenerator ticketStateGenerator =
                getTicketStateGeneratorJob.getTicketStateGeneratorWithTicket(ticket);

        // usage period info
        final UsagePeriodInfoGenerator usagePeriodInfoGenerator =
                getUsagePeriodInfoGeneratorJob.getUsagePeriodInfoGeneratorWithTicket(ticket);

        // only get these if the ticket is active
        final BarcodeInternalGenerator barcodeGenerator;
        final VisualValidationColoursGenerator visualValidationColoursGenerator;

        // Inactive tickets get null barcode and colour generators, so bundle consumers must handle
        // null for those two.
        if (ticket.getState().isActive()) {
            final JobResult<BarcodeInternalGenerator> getBarcodeGeneratorJobResult = getBarcodeGeneratorJob.getBarcodeGenerator(ticket);
            if (getBarcodeGeneratorJobResult.hasFailed()) {
                return notifyError(getBarcodeGeneratorJobResult.getFailure());
            }
            barcodeGenerator = getBarcodeGeneratorJobResult.getSuccess();

            // visValHighContrast only affects this colour generator and is ignored for inactive
            // tickets.
            final JobResult<VisualValidationColoursGenerator> getVisualValidationColoursGeneratorJobResult =
                    getVisualValidationColoursJobFactory.create(ticket, visValHighContrast).execute();
            if (getVisualValidationColoursGeneratorJobResult.hasFailed()) {
                return notifyError(getVisualValidationColoursGeneratorJobResult.getFailure());
            }
            visualValidationColoursGenerator = getVisualValidationColoursGeneratorJobResult.getSuccess();
        } else {
            barcodeGenerator = null;
            visualValidationColoursGenerator = null;
        }

        // ticket details json
        final String ticketDetailsJson;
        try {
            // The JSON is made from the converted TicketDetails, not the raw Ticket, so it matches
            // the details field of the bundle.
            ticketDetailsJson = jsonConverter.convertModelToJSONObject(ticketDetails).toString();
        } catch (JSONException e) {
            return notifyError(new JsonError(e.getMessage()));
        }

        // template
        String template = "default";
        // Each symbol is split on "="; only entries with exactly two parts and the key "template"
        // count, and a later match overwrites an earlier one. For example, ["template=compact",
        // "zone=1"] gives "compact", while "template=a=b" splits into three parts and is skipped,
        // leaving "default".
        for (final String symbol : ticketDetails.getTicketSymbols()) {
            final String[] split = symbol.split("=");
            if (split.length == 2 && "template".equals(split[0])) {
                template = split[1];
            }
        }

        // The configuration is chosen from the integrator's configuration together with the
        // ticket's layout preset.
        final JobResult<TicketDisplayConfiguration> ticketDisplayConfigurationJobResult =
                getTicketDisplayConfigurationJob.getTicketDisplayConfiguration(
                        integratorConfiguration,
                        ticket.getLayoutPreset()
                );
        if (ticketDisplayConfigurationJobResult.hasFailed()) {
            return notifyError(ticketDisplayConfigurationJobResult.getFailure());
        }
        final TicketDisplayConfiguration ticketDisplayConfiguration = ticketDisplayConfigurationJobResult.getSuccess();

        // The predicate needs the resolved display configuration, so it must be built after that
        // step succeeds.
        final SelectedForValidationPredicate selectedForValidationPredicate =
                selectedForValidationPredicateFactory.create(
                        ticketDisplayConfiguration.getSelectedForValidationConfiguration(),
                        ticket
                );

        // The custom-ticket-face flag is read from the entitlements each time a bundle is built.
        final TicketDisplayBundle ticketDisplayBundle =
                new TicketDisplayBundle(
                        ticketDetails,
                        ticket.getState(),
                        barcodeGenerator,
                        visualValidationColoursGenerator,
                        ticketStateGenerator,
                        usagePeriodInfoGenerator,
                        ticketDetailsJson,
                        template,
                        ticketDisplayConfiguration,
                        selectedForValidationPredicate,
                        brandId,
                        brandName,
                        apiEntitlements.hasCustomTicketFace()
                );

        return new JobResult<>(ticketDisplayBundle, null);
    }

}
