/*
 * Builds the object graph that produces a ticket display bundle and registers its shared parts in
 * the bindings map. It wires dynamic barcode payload generation, the visual validation colour
 * chain, ticket state and usage period generators and the display configuration job into one
 * GetTicketDisplayBundleJob. Objects fetched with serviceLocator.get must already be available
 * when populateDependencies runs. Each object is created before anything that takes it as an
 * argument, so the statements cannot be freely reordered.
 */
package com.belsavik.justride.sdk.jobs.ticket;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.helpers.Base64;
import com.belsavik.justride.sdk.helpers.CurrentCalendarProvider;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.jobs.barcode.GenerateDynamicPayloadJob;
import com.belsavik.justride.sdk.jobs.barcode.GetBarcodeGeneratorJob;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetUniversalTicketBrandConfigurationJob;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.ticket.get.GetImplicitlyActivatedTicketUseCase;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketDisplayBundleJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketDisplayConfigurationJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketJob;
import com.belsavik.justride.sdk.jobs.ticket.get.TicketDetailsFactory;
import com.belsavik.justride.sdk.jobs.ticket.state.GetTicketStateFunction;
import com.belsavik.justride.sdk.jobs.ticket.state.GetTicketStateGeneratorJob;
import com.belsavik.justride.sdk.jobs.ticket.state.SelectedForValidationPredicate;
import com.belsavik.justride.sdk.jobs.ticket.usage_period.GetUsagePeriodInfoGeneratorJob;
import com.belsavik.justride.sdk.jobs.ticket.usage_period.UsagePeriodProcessorJob;
import com.belsavik.justride.sdk.jobs.visval.GetVisualValidationColoursJob;
import com.belsavik.justride.sdk.jobs.visval.GetVisualValidationColoursUseCase;
import com.belsavik.justride.sdk.jobs.visval.VisualValidationColoursInternalGenerator;
import com.belsavik.justride.sdk.jobs.visval.VisualValidationSeedArrayFactory;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;
import com.belsavik.ticket.flexitikt.dynamic.encoder.PayloadEncoder;
import com.belsavik.ticket.flexitikt.schema.FlexiTicketSchemaMaster;

import java.util.Map;

public class TicketDisplayBundleModule extends Module {

    /**
     * The same value chooses the extra-field schema from FlexiTicketSchemaMaster and is passed to
     * GenerateDynamicPayloadJob as its version number. Changing it here keeps the two in step.
     */
    private static final int EXTRA_FIELD_SCHEMA_VERSION = 1;

    /**
     * The brand id and name are used only as the last two arguments of GetTicketDisplayBundleJob.
     */
    private final String brandId;
    private final String brandName;

    public TicketDisplayBundleModule(final String brandId, final String brandName) {
        this.brandId = brandId;
        this.brandName = brandName;
    }

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> bindings) {
        // One provider instance is both registered and handed to the payload job, so lookups
        // through the bindings get the same object the job uses.
        final PayloadEncoder.Provider payloadEncoderProvider = new PayloadEncoder.Provider();
        addToMap(bindings, payloadEncoderProvider);

        // This job is built before the barcode generator job because that job takes it as a
        // constructor argument.
        final GenerateDynamicPayloadJob generateDynamicPayloadJob = new GenerateDynamicPayloadJob(
            serviceLocator.get(CurrentTimeProvider.class),
            serviceLocator.get(Base64.Decoder.class),
            payloadEncoderProvider,
            FlexiTicketSchemaMaster.getExtraFieldSchemaForSchemaId(EXTRA_FIELD_SCHEMA_VERSION),
            serviceLocator.get(GetTicketStateFunction.class),
            serviceLocator.get(ExceptionToErrorConverter.class),
            EXTRA_FIELD_SCHEMA_VERSION);
        addToMap(bindings, generateDynamicPayloadJob);

        final GetBarcodeGeneratorJob getBarcodeGeneratorJob =
            new GetBarcodeGeneratorJob(
                generateDynamicPayloadJob,
                serviceLocator.get(GetTicketJob.class));
        addToMap(bindings, getBarcodeGeneratorJob);

        // The visual validation chain is built bottom-up: seed factory, then internal generator
        // factory, then job factory, then use case factory. Each link is registered so that
        // lookups share these instances.
        final VisualValidationSeedArrayFactory visualValidationSeedArrayFactory =
            new VisualValidationSeedArrayFactory();
        addToMap(bindings, visualValidationSeedArrayFactory);

        final VisualValidationColoursInternalGenerator.Factory visualValidationColoursInternalGeneratorFactory =
            new VisualValidationColoursInternalGenerator.Factory(
                serviceLocator.get(CurrentCalendarProvider.class),
                visualValidationSeedArrayFactory);
        addToMap(bindings, visualValidationColoursInternalGeneratorFactory);

        // Both the use case factory and the bundle job receive this job factory directly, not the
        // use case factory.
        final GetVisualValidationColoursJob.Factory getVisualValidationColoursJobFactory =
            new GetVisualValidationColoursJob.Factory(
                visualValidationColoursInternalGeneratorFactory);
        addToMap(bindings, getVisualValidationColoursJobFactory);

        final GetVisualValidationColoursUseCase.Factory getVisualValidationColoursFactory =
            new GetVisualValidationColoursUseCase.Factory(
                serviceLocator.get(GetTicketJob.class),
                getVisualValidationColoursJobFactory,
                serviceLocator.get(ApiEntitlements.class));
        addToMap(bindings, getVisualValidationColoursFactory);

        // The usage period generator, the ticket state generator and the display configuration job
        // are not added to bindings. They exist only as arguments to the bundle job below.
        final GetUsagePeriodInfoGeneratorJob getUsagePeriodInfoGeneratorJob =
            new GetUsagePeriodInfoGeneratorJob(serviceLocator.get(UsagePeriodProcessorJob.class));

        final GetTicketStateGeneratorJob getTicketStateGeneratorJob =
            new GetTicketStateGeneratorJob(serviceLocator.get(GetTicketStateFunction.class));

        // This job takes ApiEntitlements as a constructor argument, as do the use case factory and
        // the bundle job. All three receive what serviceLocator.get returns for ApiEntitlements.
        final GetTicketDisplayConfigurationJob getTicketDisplayConfigurationJob
            = new GetTicketDisplayConfigurationJob(
            serviceLocator.get(GetUniversalTicketBrandConfigurationJob.class),
            serviceLocator.get(ApiEntitlements.class),
            serviceLocator.get(ExceptionToErrorConverter.class));

        // The final assembly combines the locally built generators with the jobs and factories
        // fetched from the service locator and the brand id and name. Only this job is registered
        // at the end.
        final GetTicketDisplayBundleJob getTicketDisplayBundleJob = new GetTicketDisplayBundleJob(
            serviceLocator.get(ApiEntitlements.class),
            serviceLocator.get(GetImplicitlyActivatedTicketUseCase.Factory.class),
            serviceLocator.get(TicketDetailsFactory.class),
            getBarcodeGeneratorJob,
            getVisualValidationColoursJobFactory,
            getTicketStateGeneratorJob,
            getUsagePeriodInfoGeneratorJob,
            getTicketDisplayConfigurationJob,
            serviceLocator.get(SelectedForValidationPredicate.Factory.class),
            serviceLocator.get(JsonConverter.class),
            brandId,
            brandName);
        addToMap(bindings, getTicketDisplayBundleJob);
    }
}
