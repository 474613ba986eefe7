/*
 * Hands out an AccountBarcodeGenerator for the barcode token stored on the device. It checks
 * entitlement, then login state through isUserLoggedIn, then reads the token from
 * BarcodeTokenStorage. Only then does it ask the generator factory for a generator. No network
 * call is made; the token must have been stored earlier, for example by enrolment.
 */
package com.belsavik.justride.sdk.jobs.abt;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.abt.AccountBasedTicketingError;
import com.belsavik.justride.sdk.generators.abt.AccountBarcodeGenerator;
import com.belsavik.justride.sdk.internal.models.abt.BarcodeTokenInternal;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.models.account.LoginStatus;

/**
 * Returns an Account Barcode Generator Job. Used for generating data and instructions which can be
 * rendered as a barcode.
 */
public class GetAccountBarcodeGeneratorUseCase {

    private final GetLoginStatusUseCase getLoginStatusUseCase;
    private final BarcodeTokenStorage barcodeTokenStorage;
    private final AccountBarcodeGenerator.Factory accountBarcodeGeneratorFactory;
    private final ApiEntitlements apiEntitlements;

    public GetAccountBarcodeGeneratorUseCase(
            GetLoginStatusUseCase getLoginStatusUseCase,
            BarcodeTokenStorage barcodeTokenStorage,
            AccountBarcodeGenerator.Factory accountBarcodeGeneratorFactory,
            ApiEntitlements apiEntitlements) {

        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.barcodeTokenStorage = barcodeTokenStorage;
        this.accountBarcodeGeneratorFactory = accountBarcodeGeneratorFactory;
        this.apiEntitlements = apiEntitlements;
    }

    /**
     * Returns a result with neither value nor failure when the user is logged in. The caller only
     * checks hasFailed, so this counts as passing. Otherwise it returns the failed result to pass
     * straight back.
     */
    private JobResult<AccountBarcodeGenerator> isUserLoggedIn() {

        JobResult<LoginStatus> loginStatusJobResult = getLoginStatusUseCase.execute();
        if (loginStatusJobResult.hasFailed()) {
            return notifyUnexpectedError(loginStatusJobResult.getFailure());
        }

        LoginStatus loginStatus = loginStatusJobResult.getSuccess();

        if (!loginStatus.isLoggedIn()) {
            return notifyError(AccountBasedTicketingError.CODE_USER_NOT_LOGGED_IN);
        }

        return new JobResult<>(null, null);
    }

    /**
     * Builds an error with the given code and the docs message but no cause.
     */
    private JobResult<AccountBarcodeGenerator> notifyError(Integer errorCode) {
        Error accountBasedTicketingError =
                new AccountBasedTicketingError(errorCode,
                        "See the 'Handling Errors from the SDK' page (https://sdk-docs.example/wiki/spaces/SDK/pages/57455398) for information about this error.");
        return new JobResult<>(null, accountBasedTicketingError);
    }

    /**
     * Wraps the underlying failure under code 900 with a generic message instead of the docs
     * message.
     */
    private JobResult<AccountBarcodeGenerator> notifyUnexpectedError(Error error) {
        Error accountBasedTicketingError =
                new AccountBasedTicketingError(900,
                        "Unexpected error",
                        error);
        return new JobResult<>(null, accountBasedTicketingError);
    }

    public JobResult<AccountBarcodeGenerator> getAccountBarcodeGenerator() {

        if (!apiEntitlements.hasAccountBasedTicketing()) {
            return notifyError(
                    AccountBasedTicketingError.CODE_ACCOUNT_BASED_TICKETING_ENTITLEMENT_REQUIRED);
        }

        // The helper's failed result already has the generator type, so it is returned unchanged.
        JobResult<AccountBarcodeGenerator> isUserLoggedInJobResult = isUserLoggedIn();
        if (isUserLoggedInJobResult.hasFailed()) {
            return isUserLoggedInJobResult;
        }

        JobResult<BarcodeTokenInternal> barcodeTokenJobResult =
                barcodeTokenStorage.getBarcodeToken();
        // A failure to read storage is reported as unexpected, while a successful read that finds
        // nothing is handled below.
        if (barcodeTokenJobResult.hasFailed()) {
            return notifyUnexpectedError(barcodeTokenJobResult.getFailure());
        }

        BarcodeTokenInternal barcodeTokenInternal = barcodeTokenJobResult.getSuccess();

        // A null success means no barcode token is stored, which gives CODE_NO_BARCODE_TOKEN
        // rather than an unexpected error.
        if (barcodeTokenInternal == null) {
            return notifyError(AccountBasedTicketingError.CODE_NO_BARCODE_TOKEN);
        }

        // The factory builds a new generator from the stored token on every call.
        AccountBarcodeGenerator accountBarcodeGenerator =
                accountBarcodeGeneratorFactory.create(barcodeTokenInternal);

        return new JobResult<>(accountBarcodeGenerator, null);
    }

}
