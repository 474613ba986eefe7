/*
 * Runs a fixed series of refresh steps and folds their outcomes into one JobResult. execute runs
 * the stations refresh, a wallet sync when needed, the ticket face download, the ticket face
 * unzip, a barcode token update for account-based ticketing, and then a location request. It
 * records failures in a list instead of stopping, so a failing step never prevents later ones. If
 * anything failed, the caller gets a single RefreshError whose cause is the first recorded error.
 */
package com.belsavik.justride.sdk.jobs.common.refresh;

import com.belsavik.justride.sdk.error.ConvertedErrorException;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.common.RefreshError;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.abt.UpdateBarcodeTokenUseCase;
import com.belsavik.justride.sdk.jobs.brand_data.StationsRepository;
import com.belsavik.justride.sdk.jobs.brand_data.get.UnzipTicketFacesJob;
import com.belsavik.justride.sdk.jobs.brand_data.get.UpdateTicketFacesJob;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;
import com.belsavik.justride.sdk.jobs.wallet.ShouldSyncJob;
import com.belsavik.justride.sdk.models.wallet.WalletStatus;
import com.belsavik.justride.sdk.platform.geolocation.PlatformGeolocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Refresh Saved Data Job
 * <p>
 * This job is responsible for:
 * ~ updating cached transport network (stations) data from the server
 * ~ syncing the wallet (tickets) with the server
 * ~ updating the offline cache for universal tickets
 */
public class RefreshSavedDataJob {

    /**
     * All collaborators are injected once in the constructor and never replaced. The class holds
     * no other state, so repeated execute calls share nothing but these objects.
     */
    private final StationsRepository stationsRepository;
    private final SyncTicketsJobExecutor syncTicketsJobExecutor;
    private final UpdateTicketFacesJob updateTicketFacesJob;
    private final UnzipTicketFacesJob unzipTicketFacesJob;
    private final ShouldSyncJob shouldSyncJob;
    private final ExceptionToErrorConverter exceptionToErrorConverter;
    private final UpdateBarcodeTokenUseCase updateBarcodeTokenUseCase;
    private final PlatformGeolocationService platformGeolocationService;
    private final ApiEntitlements apiEntitlements;

    public RefreshSavedDataJob(
            final StationsRepository stationsRepository,
            final SyncTicketsJobExecutor syncTicketsJobExecutor,
            final UpdateTicketFacesJob updateTicketFacesJob,
            final UnzipTicketFacesJob unzipTicketFacesJob,
            final ShouldSyncJob shouldSyncJob,
            final ExceptionToErrorConverter exceptionToErrorConverter,
            final UpdateBarcodeTokenUseCase updateBarcodeTokenUseCase,
            final PlatformGeolocationService platformGeolocationService,
            final ApiEntitlements apiEntitlements
    ) {
        this.stationsRepository = stationsRepository;
        this.syncTicketsJobExecutor = syncTicketsJobExecutor;
        this.updateTicketFacesJob = updateTicketFacesJob;
        this.unzipTicketFacesJob = unzipTicketFacesJob;
        this.shouldSyncJob = shouldSyncJob;
        this.exceptionToErrorConverter = exceptionToErrorConverter;
        this.updateBarcodeTokenUseCase = updateBarcodeTokenUseCase;
        this.platformGeolocationService = platformGeolocationService;
        this.apiEntitlements = apiEntitlements;
    }

    public JobResult<Void> execute() {
        // Collects failures in step order; only the first is reported, so the step order decides
        // which cause the caller sees.
        List<Error> errors = new ArrayList<>();

        // Refresh the station data if it is old
        JobResult<Void> refreshStationsResult =
            stationsRepository.refreshStationsIfOld();
        if (refreshStationsResult.hasFailed()) {
            errors.add(refreshStationsResult.getFailure());
        }

        // Determine if the wallet should be synced
        boolean shouldSync = false;
        try {
            // If this throws, the converted error is recorded and shouldSync stays false, so the
            // wallet sync below is skipped for this run.
            shouldSync = shouldSyncJob.shouldSync();
        } catch (ConvertedErrorException exception) {
            errors.add(exceptionToErrorConverter.convertExceptionToError(exception));
        }

        // Sync the wallet if determined above
        if (shouldSync == true) {
            JobResult<WalletStatus> syncTicketsResult =
                syncTicketsJobExecutor.execute();
            if (syncTicketsResult.hasFailed()) {
                errors.add(syncTicketsResult.getFailure());
            }
        }

        // Update the Universal Ticket Faces zip
        JobResult<Void> updateTicketFacesResult =
            updateTicketFacesJob.updateTicketFaces();
        if (updateTicketFacesResult.hasFailed()) {
            errors.add(updateTicketFacesResult.getFailure());
        }

        // Unzip the Universal Ticket Faces zip
        JobResult<Void> unzipTicketFacesJobResult =
            unzipTicketFacesJob.unzipTicketFaces();
        if (unzipTicketFacesJobResult.hasFailed()) {
            errors.add(unzipTicketFacesJobResult.getFailure());
        }

        // Update the Barcode Token - only if this is an account-based-ticketing app
        if (apiEntitlements.hasAccountBasedTicketing()) {
            JobResult<Void> updateTokenResult =
                updateBarcodeTokenUseCase.updateBarcodeToken();
            if (updateTokenResult.hasFailed()) {
                errors.add(updateTokenResult.getFailure());
            }
        }

        // Request a location update from the device
        platformGeolocationService.requestLocationUpdate();

        // For example, if the stations refresh and the ticket face update both fail, the list
        // holds two errors and the RefreshError carries the stations error as its cause. The
        // second error is not passed on.
        if (!errors.isEmpty()) {
            RefreshError refreshError =
                new RefreshError(900, "Unexpected error", errors.get(0));
            return new JobResult<>(null, refreshError);
        }

        // Success means no attempted step recorded an error; a step skipped by its condition
        // counts as no error.
        return new JobResult<>(null, null);
    }
}
