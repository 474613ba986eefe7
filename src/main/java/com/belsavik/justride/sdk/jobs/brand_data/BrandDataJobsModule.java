/*
 * Builds the brand data objects once and registers them in the dependency map for the service
 * locator. One BuildBrandDataJob is shared by the storage reader and the network job factory.
 * Those two, an executor factory, the JSON converter and the clock form a single
 * StationsRepository, and every station use case and station job here wraps that same instance.
 * One TicketFaceMetadataStore is both registered and handed to the ticket face update job. The
 * hostname and brand id given to the constructor reach the network, ticket face and brand
 * configuration objects.
 */
package com.belsavik.justride.sdk.jobs.brand_data;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.jobs.OnSingleJobExecutedListener;
import com.belsavik.justride.sdk.jobs.brand_data.get.BuildBrandDataJob;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetBrandDataFromNetworkJob;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetBrandDataFromNetworkJobExecutor;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetBrandDataFromStorageJob;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetDestinationStationsUseCase;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetOriginStationsUseCase;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetStationByExternalIdUseCase;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetStationJob;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetUniversalTicketBrandConfigurationJob;
import com.belsavik.justride.sdk.jobs.brand_data.get.TicketFaceMetadataStore;
import com.belsavik.justride.sdk.jobs.brand_data.get.UnzipTicketFacesJob;
import com.belsavik.justride.sdk.jobs.brand_data.get.UpdateTicketFacesJob;
import com.belsavik.justride.sdk.jobs.brand_data.update.SetInitialStationsDataJob;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.platform.events.PlatformEventsNotifier;
import com.belsavik.justride.sdk.platform.jobs.PlatformJobExecutor;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.PlatformPlainFileStorage;
import com.belsavik.justride.sdk.platform.storage.PlatformZipUtils;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;

import java.util.Map;

/**
 * Provides access to all jobs relating to brand data.
 */
public class BrandDataJobsModule extends com.belsavik.justride.sdk.service_locator.module.Module {

    /**
     * Host given to the brand data network job factory and the ticket face update job.
     */
    private String hostname;
    /**
     * Brand id given to the network job factory, both ticket face jobs and the universal ticket
     * brand configuration job.
     */
    private String brandId;

    /**
     * Both values are stored as given and only read when populateDependencies builds the jobs.
     */
    public BrandDataJobsModule(final String hostname, final String brandId) {
        this.hostname = hostname;
        this.brandId = brandId;
    }

    /**
     * Shared objects are built before anything is registered, because the repository needs the
     * storage job and both factories, and the use cases and station jobs need the repository.
     * Every other dependency is fetched from the service locator, so those bindings must already
     * exist when this runs.
     */
    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        // Created once, so the store that is registered is the same one the update job uses.
        final TicketFaceMetadataStore ticketFaceMetadataStore = getTicketFaceMetadataStore(serviceLocator);
        final GetUniversalTicketBrandConfigurationJob getUniversalTicketBrandConfigurationJob =
                getGetUniversalTicketBrandConfigurationJob(serviceLocator);
        // Shared by the storage job and the network factory, so brand data from storage and from
        // the network is built by the same job.
        final BuildBrandDataJob buildBrandDataJob = new BuildBrandDataJob(serviceLocator.get(
                PlatformEncryptedFileStorage.class));
        final GetBrandDataFromStorageJob getBrandDataFromStorageJob = getGetBrandDataFromStorageJob(
                serviceLocator, buildBrandDataJob);
        // The repository receives factories rather than ready jobs, leaving it to decide when a
        // network job is made and run.
        final GetBrandDataFromNetworkJob.Factory getBrandDataFromNetworkJobFactory =
                getGetBrandDataFromNetworkJobFactory(serviceLocator, buildBrandDataJob);
        final GetBrandDataFromNetworkJobExecutor.Factory getBrandDataFromNetworkJobExecutorFactory =
                getGetBrandDataFromNetworkJobExecutorFactory(serviceLocator);
        // The only StationsRepository made here; all station use cases and station jobs below
        // receive this instance.
        final StationsRepository stationsRepository = new StationsRepository(
                getBrandDataFromStorageJob,
                getBrandDataFromNetworkJobFactory,
                getBrandDataFromNetworkJobExecutorFactory,
                serviceLocator.get(JsonConverter.class),
                serviceLocator.get(CurrentTimeProvider.class));
        addToMap(dependencies, stationsRepository);
        addToMap(dependencies, getOriginStationsUseCase(stationsRepository));
        addToMap(dependencies, getDestinationStationsUseCaseFactory(stationsRepository));
        addToMap(dependencies, getStationByExternalIdUseCaseFactory(stationsRepository));
        addToMap(dependencies, ticketFaceMetadataStore);
        // Receives the metadata store built at the start rather than a new one.
        addToMap(dependencies, getUpdateTicketFacesJob(serviceLocator, ticketFaceMetadataStore));
        addToMap(dependencies, getUniversalTicketBrandConfigurationJob);
        addToMap(dependencies, getUnzipTicketFacesJob(serviceLocator));
        addToMap(dependencies, getSetInitialStationsDataJob(stationsRepository));
        addToMap(dependencies, getGetStationJob(stationsRepository));
    }

    /**
     * Joins the locator's headers provider, plain HTTP job factory and encrypted storage with the
     * module's own brand id and hostname.
     */
    private GetBrandDataFromNetworkJob.Factory getGetBrandDataFromNetworkJobFactory(
            final ServiceLocator serviceLocator,
            final BuildBrandDataJob buildBrandDataJob) {
        return new GetBrandDataFromNetworkJob.Factory(
                serviceLocator.get(CommonHeadersProvider.class),
                serviceLocator.get(PlainHttpJob.Factory.class),
                buildBrandDataJob,
                serviceLocator.get(PlatformEncryptedFileStorage.class),
                brandId,
                hostname);
    }

    /**
     * Each call pairs the platform job executor with a new OnSingleJobExecutedListener.Factory.
     */
    private GetBrandDataFromNetworkJobExecutor.Factory getGetBrandDataFromNetworkJobExecutorFactory(
            final ServiceLocator serviceLocator) {
        return new GetBrandDataFromNetworkJobExecutor.Factory(
                serviceLocator.get(PlatformJobExecutor.class),
                new OnSingleJobExecutedListener.Factory());
    }

    /**
     * Reads through the same encrypted storage type the network factory receives, and builds
     * results with the shared BuildBrandDataJob.
     */
    private GetBrandDataFromStorageJob getGetBrandDataFromStorageJob(
            final ServiceLocator serviceLocator,
            final BuildBrandDataJob buildBrandDataJob) {
        return new GetBrandDataFromStorageJob(
                serviceLocator.get(PlatformEncryptedFileStorage.class), buildBrandDataJob);
    }

    /**
     * Gets a factory, not a use case, that holds the shared repository, unlike the origin use
     * case, which is built directly.
     */
    private GetDestinationStationsUseCase.Factory getDestinationStationsUseCaseFactory(
            final StationsRepository stationsRepository) {
        return new GetDestinationStationsUseCase.Factory(stationsRepository);
    }

    private GetOriginStationsUseCase getOriginStationsUseCase(final StationsRepository stationsRepository) {
        return new GetOriginStationsUseCase(stationsRepository);
    }

    private GetStationByExternalIdUseCase.Factory getStationByExternalIdUseCaseFactory(
            final StationsRepository stationsRepository) {
        return new GetStationByExternalIdUseCase.Factory(stationsRepository);
    }

    /**
     * Backed by encrypted storage, with the JSON converter for reading and writing the metadata.
     */
    private TicketFaceMetadataStore getTicketFaceMetadataStore(final ServiceLocator serviceLocator) {
        return new TicketFaceMetadataStore(serviceLocator.get(PlatformEncryptedFileStorage.class),
                serviceLocator.get(JsonConverter.class));
    }

    /**
     * Uses the hostname and brand id for its HTTP work, the metadata store for tracking faces, the
     * entitlements, and the clock.
     */
    private UpdateTicketFacesJob getUpdateTicketFacesJob(
            final ServiceLocator serviceLocator,
            final TicketFaceMetadataStore ticketFaceMetadataStore) {
        return new UpdateTicketFacesJob(serviceLocator.get(PlainHttpJob.Factory.class), hostname, brandId,
                ticketFaceMetadataStore,
                serviceLocator.get(PlatformEncryptedFileStorage.class),
                serviceLocator.get(ApiEntitlements.class),
                serviceLocator.get(CurrentTimeProvider.class));
    }

    /**
     * Uses plain rather than encrypted file storage, and a directory path looked up as a String
     * bound under the name "pathToJustrideDirectory", which the locator must already hold.
     */
    private GetUniversalTicketBrandConfigurationJob getGetUniversalTicketBrandConfigurationJob(
            final ServiceLocator serviceLocator) {
        return new GetUniversalTicketBrandConfigurationJob(
                serviceLocator.get(PlatformPlainFileStorage.class),
                serviceLocator.get(JsonConverter.class),
                serviceLocator.get(String.class, "pathToJustrideDirectory"),
                brandId);
    }

    /**
     * Looks up the same named directory path, and also needs the zip utilities, encrypted storage,
     * events notifier and entitlements.
     */
    private UnzipTicketFacesJob getUnzipTicketFacesJob(final ServiceLocator serviceLocator) {
        return new UnzipTicketFacesJob(brandId,
                serviceLocator.get(String.class, "pathToJustrideDirectory"),
                serviceLocator.get(PlatformZipUtils.class),
                serviceLocator.get(PlatformEncryptedFileStorage.class),
                serviceLocator.get(PlatformEventsNotifier.class),
                serviceLocator.get(ApiEntitlements.class));
    }

    /**
     * Holds the shared repository, so station data it sets is the same data the use cases and
     * GetStationJob see.
     */
    private SetInitialStationsDataJob getSetInitialStationsDataJob(
            final StationsRepository stationsRepository) {
        return new SetInitialStationsDataJob(stationsRepository);
    }

    /**
     * Built around the same shared repository as every other station object here.
     */
    private GetStationJob getGetStationJob(final StationsRepository stationsRepository) {
        return new GetStationJob(stationsRepository);
    }

}
