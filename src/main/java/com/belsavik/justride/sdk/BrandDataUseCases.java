package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetDestinationStationsUseCase;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetOriginStationsUseCase;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetStationByExternalIdUseCase;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetStationJob;
import com.belsavik.justride.sdk.jobs.brand_data.update.SetInitialStationsDataJob;
import com.belsavik.justride.sdk.models.brand_data.Station;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;

import java.util.List;

/**
 * Each operation has a callback form that runs through the shared UseCaseExecutor and a
 * synchronous form that returns a UseCaseResult on the caller's thread.
 */
public class BrandDataUseCases {

    private final ServiceLocator serviceLocator;

    private final UseCaseExecutor useCaseExecutor;

    BrandDataUseCases(
            final ServiceLocator serviceLocator,
            final UseCaseExecutor useCaseExecutor
    ) {
        this.serviceLocator = serviceLocator;
        this.useCaseExecutor = useCaseExecutor;
    }

    /**
     * Retrieves Destination stations available from an origin station.
     *
     * @param originStationId Internal identifier of the Origin Station, as found in {@link Station#getInternalId()}
     * @param callback Callback of the result of the use case, used to return the list of
     *                 destination stations or to receive an error object
     */
    public void getDestinationStations(
            final Integer originStationId, final UseCaseCallback<List<Station>> callback
    ) {
        // The boxed Integer is passed through unchecked, so a null id reaches the factory as is.
        final GetDestinationStationsUseCase useCase = this.serviceLocator.get(GetDestinationStationsUseCase.Factory.class)
                .create(originStationId);
        this.useCaseExecutor.execute(useCase, callback);
    }

    /**
     * Retrieves a list of Origin stations.
     *
     * @param callback Callback of the result of the use case, used to return the list of
     *                 origin stations or to receive an error object
     */
    public void getOriginStations(final UseCaseCallback<List<Station>> callback) {
        // The use case is resolved from the locator on the caller's thread. Only its execution
        // goes through the executor.
        final GetOriginStationsUseCase useCase = this.serviceLocator.get(GetOriginStationsUseCase.class);
        this.useCaseExecutor.execute(useCase, callback);
    }

    /**
     * Retrieves Station with the given external identifier.
     *
     * @param externalIdSystem First part of the external ID pair of a station.
     * @param externalIdValue Second part of the external ID pair of a station.
     * @param callback Callback containing the Station matching the external id and system ID
     *                 provided or error on failure
     */
    public void getStationWithExternalId(
            final String externalIdSystem,
            final String externalIdValue,
            final UseCaseCallback<Station> callback
    ) {
        final GetStationByExternalIdUseCase useCase = this.serviceLocator.get(GetStationByExternalIdUseCase.Factory.class)
                .create(externalIdSystem, externalIdValue);
        this.useCaseExecutor.execute(useCase, callback);
    }

    /**
     * Retrieves Station with the given internal identifier.
     *
     * @param stationId The internal identifier of the station you wish to get. ({@link Station#getInternalId()})
     * @return {@link UseCaseResult} containing the station or the error on failure
     */
    public UseCaseResult<Station> getStationWithInternalId(
            final int stationId
    ) {
        // Station lookup by internal id has only this synchronous form, with no callback overload.
        final GetStationJob job = this.serviceLocator.get(GetStationJob.class);
        return new UseCaseResult<>(job.getStation(stationId));
    }

    /**
     * Stores the station data in the SDK.
     *
     * @param controllerData The station data
     * @param callback Callback that signals the success or failure of the operation
     */
    public void setInitialStations(
            final String controllerData,
            final UseCaseCallback<Void> callback
    ) {
        // The job is resolved now, and the lambda captures that instance together with
        // controllerData.
        final SetInitialStationsDataJob job = this.serviceLocator.get(SetInitialStationsDataJob.class);
        // The lambda adapts the job's method to the UseCase interface the executor accepts.
        final UseCase<Void> useCase = () -> {
            return job.setInitialStationsData(controllerData);
        };
        this.useCaseExecutor.execute(useCase, callback);
    }

    /**
     * Retrieves a list of Origin stations.
     */
    public UseCaseResult<List<Station>> getOriginStations() {
        final GetOriginStationsUseCase useCase = this.serviceLocator.get(GetOriginStationsUseCase.class);
        return new UseCaseResult<>(useCase.execute());
    }

    /**
     * Retrieves Destination stations available from an origin station.
     *
     * @param originStationId Internal identifier of the Origin Station, as found in {@link Station#getInternalId()}
     */
    public UseCaseResult<List<Station>> getDestinationStations(
            final Integer originStationId
    ) {
        final GetDestinationStationsUseCase useCase = this.serviceLocator.get(GetDestinationStationsUseCase.Factory.class)
                .create(originStationId);
        return new UseCaseResult<>(useCase.execute());
    }

    /**
     * Retrieves Station with the given external identifier.
     *
     * @param externalIdSystem First part of the external ID pair of a station.
     * @param externalIdValue Second part of the external ID pair of a station.
     * @return Station matching the external ID and system ID
     */
    public UseCaseResult<Station> getStationWithExternalId(
            final String externalIdSystem,
            final String externalIdValue
    ) {
        final GetStationByExternalIdUseCase useCase = this.serviceLocator.get(GetStationByExternalIdUseCase.Factory.class)
                .create(externalIdSystem, externalIdValue);
        return new UseCaseResult<>(useCase.execute());
    }

    /**
     * Stores the station data in the SDK.
     *
     * @param controllerData The station data
     */
    public UseCaseResult<Void> setInitialStations(
            final String controllerData
    ) {
        final SetInitialStationsDataJob job = this.serviceLocator.get(SetInitialStationsDataJob.class);
        // The cast gives the lambda its target type UseCase<Void>. It is then held as a Job and
        // executed at once on the caller's thread.
        final Job useCase = (UseCase<Void>) () -> {
            return job.setInitialStationsData(controllerData);
        };
        return new UseCaseResult<>(useCase.execute());
    }
}
