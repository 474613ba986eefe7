/*
 * Decides under a per-instance lock whether to run a ticket synchronisation or only read the
 * stored wallet status, and returns either outcome as a JobResult. The request time is read first,
 * then the last synchronisation timestamp from the local metadata repository. The two are compared
 * before ShouldSyncJob is consulted. A ConvertedErrorException from either lookup is returned as a
 * SyncError result rather than thrown.
 */
package com.belsavik.justride.sdk.jobs.ticket.sync;

import com.belsavik.justride.sdk.error.ConvertedErrorException;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.ticket.SyncError;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.LocalTicketsMetadataRepository;
import com.belsavik.justride.sdk.jobs.wallet.ShouldSyncJob;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletStatusUseCase;
import com.belsavik.justride.sdk.models.wallet.WalletStatus;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;

/**
 * Job which returns the current wallet status, synchronising the tickets first when needed.
 */
public class SyncTicketsJobExecutor implements Job<WalletStatus> {

	private final CurrentTimeProvider currentTimeProvider;
	private final ExceptionToErrorConverter exceptionToErrorConverter;
	private final GetWalletStatusUseCase getWalletStatusUseCase;
	private final LocalTicketsMetadataRepository localTicketsMetadataRepository;
	private final ShouldSyncJob shouldSyncJob;
	private final SyncTicketsJob syncTicketsJob;

	public SyncTicketsJobExecutor(
			final CurrentTimeProvider currentTimeProvider,
			final ExceptionToErrorConverter exceptionToErrorConverter,
			final GetWalletStatusUseCase getWalletStatusUseCase,
			final LocalTicketsMetadataRepository localTicketsMetadataRepository,
			final ShouldSyncJob shouldSyncJob,
			final SyncTicketsJob syncTicketsJob
	) {
		this.currentTimeProvider = currentTimeProvider;
		this.exceptionToErrorConverter = exceptionToErrorConverter;
		this.getWalletStatusUseCase = getWalletStatusUseCase;
		this.localTicketsMetadataRepository = localTicketsMetadataRepository;
		this.shouldSyncJob = shouldSyncJob;
		this.syncTicketsJob = syncTicketsJob;
	}

	@Override
	public JobResult<WalletStatus> execute() {

		// Timestamp of this request, taken before entering the synchronised block and compared
		// with the last synchronisation timestamp.
		final long currentTimestamp = currentTimeProvider.provide();

		// Locking on this executor makes concurrent execute calls run one at a time, so one call's
		// metadata read, decision and sync or status read finish before the next call starts them.
		synchronized (this) {

			// Only ConvertedErrorException is caught in the two blocks below; any other exception
			// from the repository or ShouldSyncJob propagates out of execute.
			final long lastSynchronisationTimestamp;
			try {
				lastSynchronisationTimestamp = localTicketsMetadataRepository.getLastSynchronisationTimestamp();
			} catch (ConvertedErrorException exception) {
				// Exception already converted.
				return notifyUnexpectedError(exceptionToErrorConverter.convertExceptionToError(exception));
			}

			final boolean shouldSync;
			// The || short-circuits, so ShouldSyncJob is only asked when the last synchronisation
			// is later than this request. Example: a request at 1000 with last sync at 900 gives
			// true and a sync; a last sync at 1200 gives false, leaving the choice to
			// shouldSync().
			try {
				shouldSync = lastSyncCompletedBeforeCurrentOneWasRequested(currentTimestamp, lastSynchronisationTimestamp)
						|| shouldSyncJob.shouldSync();
			} catch (ConvertedErrorException exception) {
				// Exception already converted.
				return notifyUnexpectedError(exceptionToErrorConverter.convertExceptionToError(exception));
			}

			if (shouldSync) {
				return syncTicketsJob.syncTickets();
			} else {
				return getWalletStatusUseCase.execute();
			}
		}
	}

	private boolean lastSyncCompletedBeforeCurrentOneWasRequested(
			final long currentTimeStamp,
			final long lastSynchronisationTimestamp
	) {
		// Equal timestamps count as completed before the request, so they also lead to a sync.
		return lastSynchronisationTimestamp <= currentTimeStamp;
	}

	private JobResult<WalletStatus> notifyUnexpectedError(final Error error) {
		// Wraps the converted error as the cause of a SyncError with code 900; the returned result
		// carries no wallet status.
		final SyncError syncError = new SyncError(
				900,
				error
		);

		return new JobResult<>(null, syncError);
	}
}
