package com.belsavik.justride.sdk.jobs.wallet.get;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.authentication.get.GetAppIdJob;

/**
 * The id of this device's wallet: the app id the broker gave the device.
 */
public class GetWalletIdUseCase implements UseCase<String> {

    private final GetAppIdJob getAppIdJob;

    public GetWalletIdUseCase(final GetAppIdJob getAppIdJob) {
        this.getAppIdJob = getAppIdJob;
    }

    @Override
    public JobResult<String> execute() {
        return getAppIdJob.execute();
    }
}
