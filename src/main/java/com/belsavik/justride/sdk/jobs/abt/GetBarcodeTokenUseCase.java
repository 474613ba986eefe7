/*
 * Returns the barcode token held in BarcodeTokenStorage as a public BarcodeToken, with no network
 * call. getBarcodeToken checks the entitlement, then login status, then reads storage. It stops at
 * the first problem and returns a JobResult whose failure is an AccountBasedTicketingError.
 * Failures reported by the login lookup or by storage are wrapped under code 900 with the original
 * error as cause. The class's own checks use named codes with no cause.
 */
package com.belsavik.justride.sdk.jobs.abt;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.abt.AccountBasedTicketingError;
import com.belsavik.justride.sdk.internal.models.abt.BarcodeTokenInternal;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.models.abt.BarcodeToken;
import com.belsavik.justride.sdk.models.account.LoginStatus;

/**
 * An {@link GetBarcodeTokenUseCase} is responsible for getting the barcode Token from storage and
 * returning it to the caller.
 */
public class GetBarcodeTokenUseCase {

    /**
     * Read only after the entitlement and login checks pass; a successful read may still yield
     * null when no token is stored.
     */
    private final BarcodeTokenStorage barcodeTokenStorage;
    private final BarcodeTokenFactory barcodeTokenFactory;
    private final ApiEntitlements apiEntitlements;
    private final GetLoginStatusUseCase getLoginStatusUseCase;

    public GetBarcodeTokenUseCase(
            final BarcodeTokenStorage barcodeTokenStorage,
            final BarcodeTokenFactory barcodeTokenFactory,
            final ApiEntitlements apiEntitlements,
            final GetLoginStatusUseCase getLoginStatusUseCase) {
        this.barcodeTokenStorage = barcodeTokenStorage;
        this.barcodeTokenFactory = barcodeTokenFactory;
        this.apiEntitlements = apiEntitlements;
        this.getLoginStatusUseCase = getLoginStatusUseCase;
    }

    /**
     * Used for failures found by this class's own checks, which carry no underlying cause.
     */
    private JobResult<BarcodeToken> notifyError(final Integer code) {
        return notifyError(code, null);
    }

    /**
     * This Use Case retrieves the user's stored barcode Token.
     *
     * @return the user's {@link BarcodeToken} or an {@link AccountBasedTicketingError} if there is
     * no stored token or another error occurred.
     */
    public JobResult<BarcodeToken> getBarcodeToken() {
        // Validate entitlements
        if (!apiEntitlements.hasAccountBasedTicketing()) {
            // Entitlement is checked first, so a missing entitlement skips the login lookup and
            // the storage read.
            return notifyError(
                    AccountBasedTicketingError.CODE_ACCOUNT_BASED_TICKETING_ENTITLEMENT_REQUIRED);
        }
        // Check the user is logged in
        final JobResult<LoginStatus> loginStatusResult = getLoginStatusUseCase.execute();
        if (loginStatusResult.hasFailed()) {
            // A failed lookup is reported under code 900 with the lookup's own error attached.
            return notifyError(900, loginStatusResult.getFailure());
        }
        final LoginStatus loginStatus = loginStatusResult.getSuccess();
        if (!loginStatus.isLoggedIn()) {
            // Logged-out users never reach storage, so a stored token is returned only during a
            // logged-in session.
            return notifyError(AccountBasedTicketingError.CODE_USER_NOT_LOGGED_IN);
        }
        // Get the barcode token
        final JobResult<BarcodeTokenInternal> barcodeTokenResult = barcodeTokenStorage.getBarcodeToken();
        if (barcodeTokenResult.hasFailed()) {
            // A storage failure is wrapped under code 900 and kept apart from the empty-storage
            // case below.
            return notifyError(900, barcodeTokenResult.getFailure());
        }
        final BarcodeTokenInternal barcodeTokenInternal = barcodeTokenResult.getSuccess();
        // A successful read that yields null means nothing is stored; this gets its own code,
        // CODE_NO_BARCODE_TOKEN, rather than 900.
        if (barcodeTokenInternal == null) {
            return notifyError(AccountBasedTicketingError.CODE_NO_BARCODE_TOKEN);
        }
        // Create the response object
        final BarcodeToken barcodeToken = barcodeTokenFactory.create(barcodeTokenInternal);

        // On success the failure slot is null.
        return new JobResult<>(barcodeToken, null);
    }

    /**
     * Every failure path ends here: the code, a fixed help text and the optional cause go into one
     * AccountBasedTicketingError, returned with a null success.
     */
    private JobResult<BarcodeToken> notifyError(final Integer code, final Error underlyingError) {
        final Error error = new AccountBasedTicketingError(
                code,
                "See the 'Handling Errors from the SDK' page " +
                "(https://docs.example/wiki/spaces/SDK/pages/57455398) " +
                "for information about this error.",
                underlyingError
        );
        return new JobResult<>(null, error);
    }
}
