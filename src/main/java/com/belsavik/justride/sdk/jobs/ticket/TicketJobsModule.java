/*
 * Registers the ticket jobs, use cases, predicates, filter functions and factories into a service
 * locator's binding map, building each from dependencies fetched from the locator or created here.
 * The storage-backed jobs are created lazily by private getters and cached in fields, so every
 * consumer wired in populateDependencies receives the same instance. populateDependencies builds
 * objects in dependency order: the usage-period calculation feeds ticket state, which feeds
 * GetTicketJob, which in turn feeds the list, wallet, summary, details, refund and
 * activation-preview objects. The time zone given to the constructor is used in a single place,
 * the usage-period calculation job.
 */
package com.belsavik.justride.sdk.jobs.ticket;

import com.belsavik.justride.sdk.api.broker.ticket.receipt.ResendReceiptClient;
import com.belsavik.justride.sdk.api.broker.ticket.refund.RefundClient;
import com.belsavik.justride.sdk.api.broker.ticket.refund.RefundPreviewClient;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.helpers.PriceFormatter;
import com.belsavik.justride.sdk.helpers.SafeConversionUtils;
import com.belsavik.justride.sdk.jobs.account.get.GetUserAccountJob;
import com.belsavik.justride.sdk.jobs.authentication.get.GetAppIdJob;
import com.belsavik.justride.sdk.jobs.brand_data.StationsRepository;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.ticket.delete.DeleteTicketJob;
import com.belsavik.justride.sdk.jobs.ticket.delete.DeleteTicketsJob;
import com.belsavik.justride.sdk.jobs.ticket.filter.FilterAvailableTicketsFunction;
import com.belsavik.justride.sdk.jobs.ticket.filter.FilterHistoricalTicketsFunction;
import com.belsavik.justride.sdk.jobs.ticket.filter.FilterSupportedTicketsFunction;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.ActivationStartStrategy;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.AvailableTicketsPrimaryStrategyFactory;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.CompositeStrategyFactory;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.FinalizationTimestampStrategy;
import com.belsavik.justride.sdk.jobs.ticket.get.ActivationEndTimestampUpdater;
import com.belsavik.justride.sdk.jobs.ticket.get.ActivationStartTimestampUpdater;
import com.belsavik.justride.sdk.jobs.ticket.get.ActivationSummaryFactory;
import com.belsavik.justride.sdk.jobs.ticket.get.ActivationsCountIncrementer;
import com.belsavik.justride.sdk.jobs.ticket.get.ActivationsCountUpdater;
import com.belsavik.justride.sdk.jobs.ticket.get.ExpectedFinalizationTimestampUpdater;
import com.belsavik.justride.sdk.jobs.ticket.get.FinalizationTimestampUpdater;
import com.belsavik.justride.sdk.jobs.ticket.get.FirstActivationTimestampUpdater;
import com.belsavik.justride.sdk.jobs.ticket.get.GetAllTicketDetailsJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetAllTicketDetailsUseCase;
import com.belsavik.justride.sdk.jobs.ticket.get.GetAllTicketsJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetAvailableTicketsUseCase;
import com.belsavik.justride.sdk.jobs.ticket.get.GetCriticalTicketDetailsJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetHistoricalTicketsUseCase;
import com.belsavik.justride.sdk.jobs.ticket.get.GetListOfActiveTicketDetailsFunction;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketDetailsUseCase;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketSummaryListJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketsJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketsMetadataJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetWalletJob;
import com.belsavik.justride.sdk.jobs.ticket.get.ReadTicketJob;
import com.belsavik.justride.sdk.jobs.ticket.get.RouteUpdater;
import com.belsavik.justride.sdk.jobs.ticket.get.TicketDetailsFactory;
import com.belsavik.justride.sdk.jobs.ticket.get.TicketSummaryFactory;
import com.belsavik.justride.sdk.jobs.ticket.receipt.ResendReceiptUseCase;
import com.belsavik.justride.sdk.jobs.ticket.refund.RefundJob;
import com.belsavik.justride.sdk.jobs.ticket.refund.RefundPreviewFactory;
import com.belsavik.justride.sdk.jobs.ticket.refund.RefundPreviewJob;
import com.belsavik.justride.sdk.jobs.ticket.refund.RefundPreviewUseCase;
import com.belsavik.justride.sdk.jobs.ticket.refund.RefundUseCase;
import com.belsavik.justride.sdk.jobs.ticket.save.SaveCriticalTicketDetailsJob;
import com.belsavik.justride.sdk.jobs.ticket.save.SaveTicketsJob;
import com.belsavik.justride.sdk.jobs.ticket.save.SaveTicketsMetadataJob;
import com.belsavik.justride.sdk.jobs.ticket.save.WriteTicketJob;
import com.belsavik.justride.sdk.jobs.ticket.state.GetTicketStateFunction;
import com.belsavik.justride.sdk.jobs.ticket.state.IsTicketRecentlyActivatedPredicate;
import com.belsavik.justride.sdk.jobs.ticket.state.SelectedForValidationPredicate;
import com.belsavik.justride.sdk.jobs.ticket.sync.GetTicketSyncDataJob;
import com.belsavik.justride.sdk.jobs.ticket.sync.ProcessTicketSyncJob;
import com.belsavik.justride.sdk.jobs.ticket.usage_period.GetUsagePeriodCalculationResultJob;
import com.belsavik.justride.sdk.jobs.ticket.usage_period.UsagePeriodProcessorJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.TicketActivationExtraInfoStorage;
import com.belsavik.justride.sdk.jobs.ticket_activation.activate.HasRemainingActivationsPredicate;
import com.belsavik.justride.sdk.jobs.ticket_activation.activate.RequestTicketActivationPreviewUseCase;
import com.belsavik.justride.sdk.jobs.ticket_activation.activate.UsagePeriodSummaryFactory;
import com.belsavik.justride.sdk.jobs.ticket_activation.delete.DeleteTicketActivationsJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.get.GetTicketActivationsJob;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.usagePeriodCalculator.UsagePeriodCalculator;

import java.util.List;
import java.util.Map;

/**
 * Supplies bindings through the populateDependencies override, registering each object with the
 * inherited addToMap helper.
 */
public class TicketJobsModule extends com.belsavik.justride.sdk.service_locator.module.Module {
    /**
     * Passed unchanged to GetUsagePeriodCalculationResultJob, which is the only reader of this
     * value.
     */
    private final String timeZone;
    /**
     * These cached fields stay null until their getter first runs, and are then reused, so objects
     * that share storage jobs hold one instance.
     */
    private GetTicketsMetadataJob getTicketsMetadataJob;
    private LocalTicketsMetadataRepository localTicketsMetadataRepository;
    private SaveCriticalTicketDetailsJob saveCriticalTicketDetailsJob;
    private SaveTicketsJob saveTicketsJob;
    private SaveTicketsMetadataJob saveTicketsMetadataJob;
    private WriteTicketJob writeTicketJob;

    public TicketJobsModule(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Both storage and converter come from the locator on first call only; later calls return the
     * cached job without touching the locator.
     */
    private GetTicketsMetadataJob getGetTicketsMetadataJob(ServiceLocator serviceLocator) {
        if (getTicketsMetadataJob == null) {
            getTicketsMetadataJob = new GetTicketsMetadataJob(
                serviceLocator.get(PlatformEncryptedFileStorage.class),
                serviceLocator.get(JsonConverter.class));
        }
        return getTicketsMetadataJob;
    }

    /**
     * Built through the sibling getters rather than with new, so the repository uses the very
     * metadata read and save jobs cached in this module.
     */
    private LocalTicketsMetadataRepository getLocalTicketsMetadataRepository(
        ServiceLocator serviceLocator) {
        if (localTicketsMetadataRepository == null) {
            localTicketsMetadataRepository = new LocalTicketsMetadataRepository(
                getGetTicketsMetadataJob(serviceLocator),
                getSaveTicketsMetadataJob(serviceLocator),
                serviceLocator.get(CurrentTimeProvider.class),
                serviceLocator.get(ExceptionToErrorConverter.class)
            );
        }
        return localTicketsMetadataRepository;
    }

    /**
     * Unlike the other cached jobs, this one writes through PlatformCredentialStorage instead of
     * PlatformEncryptedFileStorage.
     */
    private SaveCriticalTicketDetailsJob getSaveCriticalTicketDetailsJob(
        ServiceLocator serviceLocator) {

        if (saveCriticalTicketDetailsJob == null) {
            saveCriticalTicketDetailsJob = new SaveCriticalTicketDetailsJob(
                serviceLocator.get(PlatformCredentialStorage.class),
                serviceLocator.get(JsonConverter.class)
            );
        }
        return saveCriticalTicketDetailsJob;
    }

    /**
     * The first call creates all six cached objects: the write job, the critical details job, and
     * the repository, which itself creates the metadata read and save jobs. Later calls return the
     * same SaveTicketsJob.
     */
    private SaveTicketsJob getSaveTicketsJob(ServiceLocator serviceLocator) {
        if (saveTicketsJob == null) {
            saveTicketsJob = new SaveTicketsJob(
                getWriteTicketJob(serviceLocator),
                serviceLocator.get(ExceptionToErrorConverter.class),
                getLocalTicketsMetadataRepository(serviceLocator),
                getSaveCriticalTicketDetailsJob(serviceLocator)
            );
        }
        return saveTicketsJob;
    }

    /**
     * Reads from the same encrypted file storage as the metadata read job, so the two jobs operate
     * on one store.
     */
    private SaveTicketsMetadataJob getSaveTicketsMetadataJob(ServiceLocator serviceLocator) {
        if (saveTicketsMetadataJob == null) {
            JsonConverter jsonConverter = serviceLocator.get(JsonConverter.class);
            saveTicketsMetadataJob = new SaveTicketsMetadataJob(
                serviceLocator.get(PlatformEncryptedFileStorage.class),
                jsonConverter
            );
        }
        return saveTicketsMetadataJob;
    }

    /**
     * Cached so the bound WriteTicketJob and the one inside SaveTicketsJob are the same object.
     */
    private WriteTicketJob getWriteTicketJob(ServiceLocator serviceLocator) {
        if (writeTicketJob == null) {
            writeTicketJob = new WriteTicketJob(
                serviceLocator.get(PlatformEncryptedFileStorage.class)
            );
        }
        return writeTicketJob;
    }

    @Override
    protected void populateDependencies(ServiceLocator serviceLocator,
        Map<Binding, Object> bindings) {
        // Created once per populate call and both bound and passed to the calculation job, so the
        // bound calculator is the one that job uses.
        UsagePeriodCalculator usagePeriodCalculator = new UsagePeriodCalculator();
        addToMap(bindings, usagePeriodCalculator);

        // Calling the getters here creates the cached instances; the later calls that pass
        // getSaveTicketsJob to the sync and refund factories receive this same bound object.
        addToMap(bindings, getSaveTicketsJob(serviceLocator));
        addToMap(bindings, getWriteTicketJob(serviceLocator));
        addToMap(bindings, getLocalTicketsMetadataRepository(serviceLocator));

        // The single-ticket delete job is bound and also wrapped by DeleteTicketsJob, which shares
        // the metadata repository with SaveTicketsJob and GetAllTicketsJob.
        DeleteTicketJob deleteTicketJob = new DeleteTicketJob(
            serviceLocator.get(PlatformEncryptedFileStorage.class));
        addToMap(bindings, deleteTicketJob);
        DeleteTicketsJob deleteTicketsJob = new DeleteTicketsJob(
            deleteTicketJob,
            serviceLocator.get(ExceptionToErrorConverter.class),
            getLocalTicketsMetadataRepository(serviceLocator)
        );
        addToMap(bindings, deleteTicketsJob);

        // The constructor's time zone is consumed here; the calculation job is bound and also
        // reused by the processor job and the activation preview use case factory.
        GetUsagePeriodCalculationResultJob getUsagePeriodCalculationResultJob =
            new GetUsagePeriodCalculationResultJob(
                usagePeriodCalculator,
                serviceLocator.get(CurrentTimeProvider.class),
                serviceLocator.get(ExceptionToErrorConverter.class),
                timeZone
            );
        addToMap(bindings, getUsagePeriodCalculationResultJob);

        // Wraps the calculation job; this one instance goes to the state function, GetTicketJob
        // and TicketDetailsFactory.
        UsagePeriodProcessorJob usagePeriodProcessorJob = new UsagePeriodProcessorJob(
            getUsagePeriodCalculationResultJob,
            serviceLocator.get(CurrentTimeProvider.class)
        );
        addToMap(bindings, usagePeriodProcessorJob);

        // Ticket state depends on the current time and the usage period result, so it is built
        // after the processor job.
        GetTicketStateFunction getTicketStateFunction = new GetTicketStateFunction(
            serviceLocator.get(CurrentTimeProvider.class),
            usagePeriodProcessorJob
        );
        addToMap(bindings, getTicketStateFunction);

        // Not bound: the only consumer wired here is GetTicketJob.
        ReadTicketJob readTicketJob = new ReadTicketJob(
            serviceLocator.get(PlatformEncryptedFileStorage.class),
            serviceLocator.get(JsonConverter.class)
        );

        // The factory is bound instead of a job instance, and the same factory is passed into
        // GetTicketJob.
        GetCriticalTicketDetailsJob.Factory getCriticalTicketDetailsJobFactory =
            new GetCriticalTicketDetailsJob.Factory(
                serviceLocator.get(PlatformCredentialStorage.class),
                serviceLocator.get(JsonConverter.class)
            );
        addToMap(bindings, getCriticalTicketDetailsJobFactory);

        // Gets StationsRepository from the locator at this point, so that binding has to be
        // resolvable when populateDependencies runs.
        final RouteUpdater routeUpdater = new RouteUpdater(
            serviceLocator.get(StationsRepository.class)
        );
        // The seven timestamp and count updaters are created inline and not bound, so they can be
        // reached only through this job. GetTicketActivationsJob, GetUserAccountJob and
        // GetAppIdJob are looked up now from the locator.
        GetTicketJob getTicketJob = new GetTicketJob(
            usagePeriodProcessorJob,
            readTicketJob,
            getTicketStateFunction,
            getCriticalTicketDetailsJobFactory,
            serviceLocator.get(GetTicketActivationsJob.class),
            new ActivationEndTimestampUpdater(),
            new ActivationsCountIncrementer(),
            new ActivationsCountUpdater(),
            new ActivationStartTimestampUpdater(),
            new FirstActivationTimestampUpdater(),
            new FinalizationTimestampUpdater(),
            new ExpectedFinalizationTimestampUpdater(),
            routeUpdater,
            serviceLocator.get(GetUserAccountJob.class),
            serviceLocator.get(GetAppIdJob.class)
        );
        addToMap(bindings, getTicketJob);

        // Bound and also handed to the activation preview use case factory, so both share one
        // instance.
        HasRemainingActivationsPredicate hasRemainingActivationsPredicate =
            new HasRemainingActivationsPredicate();
        addToMap(bindings, hasRemainingActivationsPredicate);

        // Built on the single GetTicketJob, so every multi-ticket read goes through the same
        // per-ticket logic.
        GetTicketsJob getTicketsJob = new GetTicketsJob(getTicketJob);
        addToMap(bindings, getTicketsJob);

        // Combines GetTicketsJob with the cached metadata repository; GetWalletJob is built on top
        // of it.
        GetAllTicketsJob getAllTicketsJob = new GetAllTicketsJob(
            serviceLocator.get(ExceptionToErrorConverter.class),
            getTicketsJob,
            getLocalTicketsMetadataRepository(serviceLocator)
        );
        addToMap(bindings, getAllTicketsJob);

        // Reads the Integer bound under the name supportedTicketStorageVersion;
        // ProcessTicketSyncJob.Factory reads the same named binding, so sync data and sync
        // processing see one version value.
        addToMap(bindings, new GetTicketSyncDataJob(
            serviceLocator.get(ExceptionToErrorConverter.class),
            serviceLocator.get(GetTicketActivationsJob.class),
            getTicketsJob,
            getLocalTicketsMetadataRepository(serviceLocator),
            serviceLocator.get(TicketActivationExtraInfoStorage.class),
            serviceLocator.get(Integer.class, "supportedTicketStorageVersion")
        ));

        // The getter returns the instance already created through getSaveTicketsJob, so the bound
        // job and the one inside SaveTicketsJob are identical.
        addToMap(bindings, getSaveCriticalTicketDetailsJob(serviceLocator));

        // Receives the same DeleteTicketsJob and SaveTicketsJob bound above, plus the activations
        // delete factory and extra-info storage from the locator.
        addToMap(bindings, new ProcessTicketSyncJob.Factory(
            getSaveCriticalTicketDetailsJob(serviceLocator),
            serviceLocator.get(DeleteTicketActivationsJob.Factory.class),
            deleteTicketsJob,
            getSaveTicketsJob(serviceLocator),
            serviceLocator.get(Integer.class, "supportedTicketStorageVersion"),
            serviceLocator.get(TicketActivationExtraInfoStorage.class)
        ));

        // Only needs the resend receipt client from the locator.
        addToMap(bindings, new ResendReceiptUseCase.Factory(
            serviceLocator.get(ResendReceiptClient.class)));

        // The preview job factory is bound and also passed to the preview use case factory, which
        // also takes GetTicketJob and a new RefundPreviewFactory.
        RefundPreviewJob.Factory refundPreviewJobFactory = new RefundPreviewJob.Factory(
            serviceLocator.get(RefundPreviewClient.class));
        addToMap(bindings, refundPreviewJobFactory);
        addToMap(bindings, new RefundPreviewUseCase.Factory(
            refundPreviewJobFactory, getTicketJob, new RefundPreviewFactory()));

        // Refund work shares the bound save and delete jobs with the sync processing factory, so
        // all of them go through the same ticket storage jobs.
        RefundJob.Factory refundJobFactory = new RefundJob.Factory(
            serviceLocator.get(RefundClient.class),
            getSaveTicketsJob(serviceLocator),
            deleteTicketsJob
        );
        addToMap(bindings, refundJobFactory);
        addToMap(bindings, new RefundUseCase.Factory(refundJobFactory));
        // One summary factory is bound and used by GetTicketSummaryListJob, which the available
        // and historical use cases share.
        TicketSummaryFactory ticketSummaryFactory = new TicketSummaryFactory();
        addToMap(bindings, ticketSummaryFactory);
        GetTicketSummaryListJob getTicketSummaryListJob = new GetTicketSummaryListJob(
            ticketSummaryFactory);
        addToMap(bindings, getTicketSummaryListJob);

        // Takes the current time provider.
        addToMap(bindings, new IsTicketRecentlyActivatedPredicate(
            serviceLocator.get(CurrentTimeProvider.class))
        );

        // A factory is bound here, not a predicate instance.
        addToMap(bindings, new SelectedForValidationPredicate.Factory(
            serviceLocator.get(CurrentTimeProvider.class))
        );

        // Looks up the CompositeStrategyFactory under the name
        // AvailableTicketsCompositeStrategyFactory together with the activation start strategy;
        // the resulting factory is bound and passed to GetAvailableTicketsUseCase.Factory.
        FilterAvailableTicketsFunction.Factory filterAvailableTicketsFactory =
            new FilterAvailableTicketsFunction.Factory(
                serviceLocator.get(
                    CompositeStrategyFactory.class, "AvailableTicketsCompositeStrategyFactory"),
                serviceLocator.get(ActivationStartStrategy.class)
            );
        addToMap(bindings, filterAvailableTicketsFactory);

        // Built from the finalization timestamp strategy and shared with
        // GetHistoricalTicketsUseCase.
        FilterHistoricalTicketsFunction filterHistoricalTicketsFunction =
            new FilterHistoricalTicketsFunction(serviceLocator.get(
                FinalizationTimestampStrategy.class)
        );
        addToMap(bindings, filterHistoricalTicketsFunction);

        // Gets a raw List bound under the name supportedFeatureList from the locator.
        FilterSupportedTicketsFunction filterSupportedTicketsFunction =
            new FilterSupportedTicketsFunction(
                serviceLocator.get(List.class, "supportedFeatureList")
        );
        addToMap(bindings, filterSupportedTicketsFunction);

        // Pairs all stored tickets with the supported-ticket filter; the available, historical and
        // all-details paths all start from this one wallet job.
        GetWalletJob getWalletJob = new GetWalletJob(
            getAllTicketsJob, filterSupportedTicketsFunction);
        addToMap(bindings, getWalletJob);

        // Combines the wallet, the available filter factory, the summary list job and the primary
        // strategy factory from the locator.
        addToMap(bindings, new GetAvailableTicketsUseCase.Factory(
            getWalletJob,
            filterAvailableTicketsFactory,
            getTicketSummaryListJob,
            serviceLocator.get(AvailableTicketsPrimaryStrategyFactory.class)
        ));

        // Historical tickets go through the same wallet and summary list job as available tickets,
        // only with a different filter.
        addToMap(bindings, new GetHistoricalTicketsUseCase(
            getWalletJob, filterHistoricalTicketsFunction, getTicketSummaryListJob));

        // One instance is bound and shared by TicketDetailsFactory and the activation preview use
        // case factory.
        ActivationSummaryFactory activationSummaryFactory = new ActivationSummaryFactory(
            serviceLocator.get(SafeConversionUtils.class)
        );
        addToMap(bindings, activationSummaryFactory);

        // Uses the same usage period processor as GetTicketJob, so details and stored state rely
        // on one calculation path.
        TicketDetailsFactory ticketDetailsFactory = new TicketDetailsFactory(
            activationSummaryFactory,
            serviceLocator.get(PriceFormatter.class),
            serviceLocator.get(SafeConversionUtils.class),
            usagePeriodProcessorJob,
            serviceLocator.get(ExceptionToErrorConverter.class)
        );
        addToMap(bindings, ticketDetailsFactory);

        // Per-ticket details depend on GetTicketJob, ApiEntitlements from the locator and the
        // shared details factory.
        addToMap(bindings, new GetTicketDetailsUseCase(
            getTicketJob, serviceLocator.get(ApiEntitlements.class), ticketDetailsFactory));

        // Has no constructor arguments.
        addToMap(bindings, new GetListOfActiveTicketDetailsFunction());

        // Builds details for every wallet ticket using the same details factory as the
        // single-ticket use case.
        GetAllTicketDetailsJob getAllTicketDetailsJob = new GetAllTicketDetailsJob(
            getWalletJob,
            ticketDetailsFactory
        );
        addToMap(bindings, getAllTicketDetailsJob);

        addToMap(bindings, new GetAllTicketDetailsUseCase(
            serviceLocator.get(ApiEntitlements.class), getAllTicketDetailsJob));

        // Bound and passed to the activation preview use case factory below.
        UsagePeriodSummaryFactory usagePeriodSummaryFactory = new UsagePeriodSummaryFactory(
            serviceLocator.get(SafeConversionUtils.class)
        );
        addToMap(bindings, usagePeriodSummaryFactory);

        // Brings together GetTicketJob, the calculation job, both summary factories, entitlements
        // and the remaining-activations predicate, so it has to come after all of them.
        addToMap(bindings, new RequestTicketActivationPreviewUseCase.Factory(
            getTicketJob,
            activationSummaryFactory,
            getUsagePeriodCalculationResultJob,
            usagePeriodSummaryFactory,
            serviceLocator.get(ApiEntitlements.class),
            hasRemainingActivationsPredicate
        ));

        // Bound last, built only from the JsonConverter in the locator.
        addToMap(bindings, new RawTicketFactory(
            serviceLocator.get(JsonConverter.class)
        ));
    }
}
