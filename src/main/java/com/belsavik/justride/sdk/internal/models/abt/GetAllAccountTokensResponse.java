/*
 * Groups an optional primary tap-and-ride token with the list of account tokens returned for a
 * request. Equality delegates to AccountTokenInternal.equals for the primary token and to
 * List.equals for the list.
 */
package com.belsavik.justride.sdk.internal.models.abt;

import java.util.List;
import java.util.Objects;

/**
 * Internal representation of the response sent back when requesting all account tokens.
 */
public class GetAllAccountTokensResponse {

    private final AccountTokenInternal primaryTapAndRideToken;
    private final List<AccountTokenInternal> tokens;

    public GetAllAccountTokensResponse(AccountTokenInternal primaryTapAndRideToken, List<AccountTokenInternal> tokens) {
        this.primaryTapAndRideToken = primaryTapAndRideToken;
        this.tokens = tokens;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GetAllAccountTokensResponse that = (GetAllAccountTokensResponse) o;
        // The primary token is compared null-safely and may be absent, but tokens must be non-null
        // on this instance. List.equals compares element by element in order, so the same tokens
        // in a different order are not equal.
        return Objects.equals(primaryTapAndRideToken, that.primaryTapAndRideToken)
            && tokens.equals(that.tokens);
    }

    public AccountTokenInternal getPrimaryTapAndRideToken() {
        return primaryTapAndRideToken;
    }

    public List<AccountTokenInternal> getTokens() {
        // Returns the same list reference the constructor received; the field is not wrapped or
        // copied here.
        return tokens;
    }

    @Override
    public int hashCode() {
        return Objects.hash(primaryTapAndRideToken, tokens);
    }
}
