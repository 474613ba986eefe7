/*
 * Builds the wallet and sync objects and registers each one in the dependency map. Collaborators
 * from earlier modules are fetched with serviceLocator.get. The metadata repository, the error
 * converter, the ShouldSyncJob, the GetWalletStatusUseCase and the SyncTicketsJob are each
 * obtained once and shared by the objects built after them. The construction order follows what
 * each constructor needs: the status use case comes before the sync job, and both come before the
 * executor.
 */
package com.belsavik.justride.sdk.jobs.wallet;

import com.belsavik.justride.sdk.api.broker.ticket.sync.TicketSyncClient;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.jobs.abt.BarcodeTokenFactory;
import com.belsavik.justride.sdk.jobs.abt.BarcodeTokenStorage;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletIdUseCase;
import com.belsavik.justride.sdk.jobs.data_migration.MigrateDataJob;
import com.belsavik.justride.sdk.jobs.ticket.LocalTicketsMetadataRepository;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketSummaryListJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetWalletJob;
import com.belsavik.justride.sdk.jobs.ticket.sync.GetTicketSyncDataJob;
import com.belsavik.justride.sdk.jobs.ticket.sync.ProcessTicketSyncJob;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJob;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletContentsUseCase;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletStatusUseCase;
import com.belsavik.justride.sdk.platform.events.PlatformEventsNotifier;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

/**
 * The wallet: its contents and status, the ticket sync with the broker and when it is due, the
 * account's barcode token store, and the migration of a client app's data. Comes after the ticket
 * module (whose jobs it uses) and before activation (which starts syncs).
 */
public class WalletJobsModule extends Module {

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        // Fetched once and handed to the status use case, the sync job, the executor and the
        // contents use case, so all of them work on the same metadata repository.
        final LocalTicketsMetadataRepository metadata = serviceLocator.get(LocalTicketsMetadataRepository.class);
        final ExceptionToErrorConverter errors = serviceLocator.get(ExceptionToErrorConverter.class);
        // Also passed to the executor below, which therefore applies the same interval check as
        // the registered instance.
        final ShouldSyncJob shouldSyncJob = new ShouldSyncJob(metadata, serviceLocator.get(CurrentTimeProvider.class));
        // One instance serves the sync job and the executor and is also registered itself.
        final GetWalletStatusUseCase getWalletStatusUseCase = new GetWalletStatusUseCase(
                serviceLocator.get(GetWalletIdUseCase.class), metadata, errors);
        // Built here rather than fetched, from ticket-module jobs and the sync client; the same
        // instance goes to the executor.
        final SyncTicketsJob syncTicketsJob = new SyncTicketsJob(
                serviceLocator.get(GetTicketSyncDataJob.class),
                serviceLocator.get(ProcessTicketSyncJob.Factory.class),
                getWalletStatusUseCase,
                serviceLocator.get(TicketSyncClient.class),
                serviceLocator.get(PlatformEventsNotifier.class),
                metadata,
                errors);
        addToMap(dependencies, shouldSyncJob);
        addToMap(dependencies, getWalletStatusUseCase);
        addToMap(dependencies, syncTicketsJob);
        // The executor receives the instances built above rather than looking up registered ones,
        // so only one ShouldSyncJob and one SyncTicketsJob are in play.
        addToMap(dependencies, new SyncTicketsJobExecutor(serviceLocator.get(CurrentTimeProvider.class), errors,
                getWalletStatusUseCase, metadata, shouldSyncJob, syncTicketsJob));
        addToMap(dependencies, new GetWalletContentsUseCase(serviceLocator.get(GetWalletJob.class),
                serviceLocator.get(GetTicketSummaryListJob.class), metadata, errors));
        // The barcode token store is given credential storage and the JSON converter, the same
        // pair the activation record jobs use.
        addToMap(dependencies, new BarcodeTokenStorage(serviceLocator.get(PlatformCredentialStorage.class),
                serviceLocator.get(JsonConverter.class)));
        addToMap(dependencies, new BarcodeTokenFactory());
        // Registered as a factory, with the encrypted file storage fixed here for the migration
        // jobs it makes.
        addToMap(dependencies, new MigrateDataJob.Factory(serviceLocator.get(PlatformEncryptedFileStorage.class)));
    }
}
