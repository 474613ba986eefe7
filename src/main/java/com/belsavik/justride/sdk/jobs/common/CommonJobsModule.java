/*
 * Registers two shared objects with the service locator: a RefreshSavedDataJob and a
 * ResetDeviceDataUseCase. populateDependencies resolves each constructor argument through
 * serviceLocator.get, so every listed type must already be resolvable when this module populates.
 * It then adds both built objects to the service map through the inherited addToMap.
 */
package com.belsavik.justride.sdk.jobs.common;

import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.jobs.abt.UpdateBarcodeTokenUseCase;
import com.belsavik.justride.sdk.jobs.account.delete.DeleteUserAccountJob;
import com.belsavik.justride.sdk.jobs.authentication.delete.DeleteAppIdAndPasswordJob;
import com.belsavik.justride.sdk.jobs.brand_data.StationsRepository;
import com.belsavik.justride.sdk.jobs.brand_data.get.UnzipTicketFacesJob;
import com.belsavik.justride.sdk.jobs.brand_data.get.UpdateTicketFacesJob;
import com.belsavik.justride.sdk.jobs.common.refresh.RefreshSavedDataJob;
import com.belsavik.justride.sdk.jobs.common.reset.ResetDeviceDataUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;
import com.belsavik.justride.sdk.jobs.wallet.ShouldSyncJob;
import com.belsavik.justride.sdk.platform.geolocation.PlatformGeolocationService;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class CommonJobsModule extends Module {

    @Override
    protected void populateDependencies(
        ServiceLocator serviceLocator,
        Map<Binding, Object> serviceMap
    ) {
        // The argument order must match the RefreshSavedDataJob constructor exactly, since the
        // dependencies are passed by position; the job then runs them in its own fixed order.
        RefreshSavedDataJob refreshSavedDataJob =
            new RefreshSavedDataJob(
                serviceLocator.get(StationsRepository.class),
                serviceLocator.get(SyncTicketsJobExecutor.class),
                serviceLocator.get(UpdateTicketFacesJob.class),
                serviceLocator.get(UnzipTicketFacesJob.class),
                serviceLocator.get(ShouldSyncJob.class),
                serviceLocator.get(ExceptionToErrorConverter.class),
                serviceLocator.get(UpdateBarcodeTokenUseCase.class),
                serviceLocator.get(PlatformGeolocationService.class),
                serviceLocator.get(ApiEntitlements.class)
            );
        // Built from the two delete jobs plus the entitlements, which the use case checks before
        // deleting anything.
        ResetDeviceDataUseCase resetDeviceDataUseCase =
            new ResetDeviceDataUseCase(
                serviceLocator.get(DeleteAppIdAndPasswordJob.class),
                serviceLocator.get(DeleteUserAccountJob.class),
                serviceLocator.get(ApiEntitlements.class)
            );
        // addToMap receives only the map and the instance, so it determines the binding key itself
        // for each object.
        addToMap(serviceMap, refreshSavedDataJob);
        addToMap(serviceMap, resetDeviceDataUseCase);
    }
}
