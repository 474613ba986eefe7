/*
 * Chooses the paying account from the login status. A failed lookup is returned as is, and a
 * signed-in user gives that user's account id. Otherwise the wallet id use case supplies the
 * result, success or failure alike.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletIdUseCase;
import com.belsavik.justride.sdk.models.account.LoginStatus;

/**
 * The account payments are made for: the signed-in user's account, or this device's wallet when
 * nobody is signed in.
 */
public class GetAccountIdForPaymentsJob {

    private final GetLoginStatusUseCase getLoginStatusUseCase;
    private final GetWalletIdUseCase getWalletIdUseCase;

    public GetAccountIdForPaymentsJob(final GetLoginStatusUseCase getLoginStatusUseCase,
                                      final GetWalletIdUseCase getWalletIdUseCase) {
        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.getWalletIdUseCase = getWalletIdUseCase;
    }

    public JobResult<String> getAccountIdForPayments() {
        final JobResult<LoginStatus> loginStatus = getLoginStatusUseCase.execute();
        if (loginStatus.hasFailed()) {
            return new JobResult<>(null, loginStatus.getFailure());
        }
        if (loginStatus.getSuccess().isLoggedIn()) {
            return new JobResult<>(loginStatus.getSuccess().getUserAccount().getAccountId(), null);
        }
        // The wallet lookup runs only when nobody is signed in. Its result, failure included, is
        // returned without wrapping.
        return getWalletIdUseCase.execute();
    }
}
