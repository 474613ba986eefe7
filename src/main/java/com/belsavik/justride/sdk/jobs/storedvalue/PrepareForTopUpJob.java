/*
 * Gathers what a top-up needs into TopUpVariables: the cached top-up info, the wallet id used as
 * app id, and the signed-in account's id and email. prepareTopUpVariables checks in a fixed order.
 * The top-up info must be in the cache under the request id, the login status must load and show a
 * signed-in user, and the wallet id must load. The first check that fails decides the error
 * returned.
 */
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpInfoInternal;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpVariables;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletIdUseCase;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.state.TopUpInfoCache;

/**
 * Checks a top-up may go ahead (its info was fetched, an account is signed in) and gathers who
 * pays.
 */
public class PrepareForTopUpJob {

    private final TopUpInfoCache topUpInfoCache;
    private final GetLoginStatusUseCase getLoginStatusUseCase;
    private final GetWalletIdUseCase getWalletIdUseCase;

    public PrepareForTopUpJob(final TopUpInfoCache topUpInfoCache,
                              final GetLoginStatusUseCase getLoginStatusUseCase,
                              final GetWalletIdUseCase getWalletIdUseCase) {
        this.topUpInfoCache = topUpInfoCache;
        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.getWalletIdUseCase = getWalletIdUseCase;
    }

    public JobResult<TopUpVariables> prepareTopUpVariables(final String topUpRequestId) {
        // An id with no cached info fails here, before the login status or the wallet id is read.
        final TopUpInfoInternal topUpInfo = topUpInfoCache.getTopUpInfoInternal(topUpRequestId);
        if (topUpInfo == null) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_NO_TOP_UP_INFO_FOUND, "No top-up " + topUpRequestId));
        }
        final JobResult<LoginStatus> loginStatus = getLoginStatusUseCase.execute();
        if (loginStatus.hasFailed()) {
            return new JobResult<>(null, loginStatus.getFailure());
        }
        if (!loginStatus.getSuccess().isLoggedIn()) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_TOP_UP_USER_NOT_LOGGED_IN, "Sign in to top up"));
        }
        // The wallet id becomes the app id of the variables.
        final JobResult<String> appId = getWalletIdUseCase.execute();
        if (appId.hasFailed()) {
            return new JobResult<>(null, appId.getFailure());
        }
        // Reads the account id and email from the user account of a logged-in status, which this
        // code expects to be present.
        return new JobResult<>(new TopUpVariables(topUpInfo, appId.getSuccess(),
                loginStatus.getSuccess().getUserAccount().getAccountId(),
                loginStatus.getSuccess().getUserAccount().getEmailAddress()), null);
    }
}
