/*
 * Builds a wallet status from two sources in a fixed order: it asks the wallet-id use case for the
 * id, then reads the last synchronisation date from the local tickets metadata repository. If
 * either step fails, that failure goes back in a JobResult with no value. Both step results go
 * back together only when both succeed.
 */
package com.belsavik.justride.sdk.jobs.wallet.get;

import com.belsavik.justride.sdk.error.ConvertedErrorException;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.ticket.LocalTicketsMetadataRepository;
import com.belsavik.justride.sdk.models.wallet.WalletStatus;

import java.util.Date;

/**
 * The wallet's id and when it last synced with the server.
 */
public class GetWalletStatusUseCase implements UseCase<WalletStatus> {

    private final GetWalletIdUseCase getWalletIdUseCase;
    private final LocalTicketsMetadataRepository localTicketsMetadataRepository;
    private final ExceptionToErrorConverter exceptionToErrorConverter;

    public GetWalletStatusUseCase(final GetWalletIdUseCase getWalletIdUseCase,
                                  final LocalTicketsMetadataRepository localTicketsMetadataRepository,
                                  final ExceptionToErrorConverter exceptionToErrorConverter) {
        this.getWalletIdUseCase = getWalletIdUseCase;
        this.localTicketsMetadataRepository = localTicketsMetadataRepository;
        this.exceptionToErrorConverter = exceptionToErrorConverter;
    }

    @Override
    public JobResult<WalletStatus> execute() {
        final JobResult<String> walletId = getWalletIdUseCase.execute();
        // Returning here passes on the id step's own failure unchanged, and the repository is
        // never read when the id is unavailable.
        if (walletId.hasFailed()) {
            return new JobResult<>(null, walletId.getFailure());
        }
        final Date lastSync;
        try {
            // Only ConvertedErrorException is caught; any other exception from the repository
            // propagates out of execute.
            lastSync = localTicketsMetadataRepository.getLastSynchronisationDate();
        } catch (ConvertedErrorException e) {
            // The converter turns the caught exception into the SDK's error value, so callers get
            // a failed JobResult instead of a thrown exception.
            return new JobResult<>(null, exceptionToErrorConverter.convertExceptionToError(e));
        }
        // Success path: the failure slot is null and the date is passed on exactly as the
        // repository returned it.
        return new JobResult<>(new WalletStatus(walletId.getSuccess(), lastSync), null);
    }
}
