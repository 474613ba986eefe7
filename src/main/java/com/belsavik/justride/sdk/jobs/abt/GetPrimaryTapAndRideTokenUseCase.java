package com.belsavik.justride.sdk.jobs.abt;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.abt.AccountBasedTicketingError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.abt.AccountToken;

import java.util.List;

/**
 * Returns the first of the user's account tokens that is marked as the primary tap-and-ride token.
 */
public class GetPrimaryTapAndRideTokenUseCase {

    private final GetAllAccountTokensUseCase getAllAccountTokensUseCase;

    public GetPrimaryTapAndRideTokenUseCase(
            final GetAllAccountTokensUseCase getAllAccountTokensUseCase) {
        this.getAllAccountTokensUseCase = getAllAccountTokensUseCase;
    }

    /**
     * This error has no underlying error because no call failed; the user simply has no primary
     * token.
     */
    private JobResult<AccountToken> notifyNoPrimaryTapAndRideAccountFoundError() {
        final Error error = new AccountBasedTicketingError(
                AccountBasedTicketingError.CODE_NO_PRIMARY_TAP_AND_RIDE_TOKEN_EXISTS,
                "See the 'Handling Errors from the SDK' page " +
                "(https://docs.example/wiki/spaces/SDK/pages/57455398) " +
                "for information about this error."
        );
        return new JobResult<>(null, error);
    }

    /**
     * This Use Case gets the user's primary Token. When the user does not have one, or there is an
     * error getting the tokens, the SDK will return an error object.
     *
     * @return the user's primary {@link AccountToken} or an {@link AccountBasedTicketingError} if there
     * is no primary Token.
     */
    public JobResult<AccountToken> getPrimaryTapAndRideToken() {
        final JobResult<List<AccountToken>> allAccountTokensResult = getAllAccountTokensUseCase.getAllAccountTokens();
        if (allAccountTokensResult.hasFailed()) {
            // The failure from fetching all tokens is passed on unchanged, so callers see its
            // original code and underlying error.
            return new JobResult<>(null, allAccountTokensResult.getFailure());
        }

        // An empty list and a list with no flagged token give the same error.
        if (allAccountTokensResult.getSuccess().size() == 0) {
            return notifyNoPrimaryTapAndRideAccountFoundError();
        }

        AccountToken primaryToken = null;
        // The first flagged token in list order wins, and any later flagged tokens are ignored.
        for (final AccountToken token : allAccountTokensResult.getSuccess()) {
            if (token.isPrimaryTapAndRideToken()) {
                primaryToken = token;
                break;
            }
        }

        if (primaryToken == null) {
            return notifyNoPrimaryTapAndRideAccountFoundError();
        }

        return new JobResult<>(primaryToken, null);
    }

}
