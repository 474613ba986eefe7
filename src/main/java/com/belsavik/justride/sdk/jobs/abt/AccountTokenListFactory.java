/*
 * Maps a GetAllAccountTokensResponse onto public AccountToken objects. Each response token is
 * copied field by field, and a flag is set on it when its id equals the id of the response's
 * primary tap-and-ride token. Output order follows the order of the response tokens.
 */
package com.belsavik.justride.sdk.jobs.abt;

import com.belsavik.justride.sdk.internal.models.abt.AccountTokenInternal;
import com.belsavik.justride.sdk.internal.models.abt.GetAllAccountTokensResponse;
import com.belsavik.justride.sdk.models.abt.AccountToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory class for AccountToken objects.
 */
public class AccountTokenListFactory {

    /**
     * Returns false when the response names no primary token. Otherwise it calls equals on the
     * primary token's id against the candidate's id.
     */
    private boolean isPrimaryTapAndRideToken(
            AccountTokenInternal primaryTapAndRideToken,
            AccountTokenInternal token) {

        if (primaryTapAndRideToken == null) {
            return false;
        }

        return primaryTapAndRideToken.getTokenId().equals(token.getTokenId());
    }

    /**
     * For tokens with ids A and B and a primary token with id B, the result is [A flagged false, B
     * flagged true]. An empty token list yields an empty list.
     */
    List<AccountToken> create(GetAllAccountTokensResponse getAllAccountTokensResponse) {
        AccountTokenInternal primaryTapAndRideTokenInternal =
                getAllAccountTokensResponse.getPrimaryTapAndRideToken();

        List<AccountToken> accountTokens = new ArrayList<>();
        for (AccountTokenInternal token : getAllAccountTokensResponse.getTokens()) {
            accountTokens.add(new AccountToken(
                    token.getTokenId(),
                    token.getTravelEligibility(),
                    token.getMediaType(), token.getInventoryControlNumber(),
                    token.isLinkedToStoredValue(),
                    isPrimaryTapAndRideToken(primaryTapAndRideTokenInternal, token)
            ));
        }

        return accountTokens;
    }
}
