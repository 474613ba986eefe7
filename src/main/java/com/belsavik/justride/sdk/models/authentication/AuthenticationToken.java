/*
 * Immutable pair of a token string and its expiry, compared as a value over both fields.
 */
package com.belsavik.justride.sdk.models.authentication;


import java.util.Objects;

/**
 * The session token the broker gave this device, and when it expires (epoch milliseconds).
 */
public class AuthenticationToken {

    private final String token;
    /**
     * Boxed Long, so the expiry may be null; equals and hashCode handle null through Objects.
     */
    private final Long expiry;

    public AuthenticationToken(
            final String token,
            final Long expiry) {
        this.token = token;
        this.expiry = expiry;
    }

    public String getToken() {
        return token;
    }

    public Long getExpiry() {
        return expiry;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AuthenticationToken that = (AuthenticationToken) o;
        // Equal only when both the token text and the expiry match, so the same token with another
        // expiry counts as a different token.
        return Objects.equals(token, that.token) &&
                Objects.equals(expiry, that.expiry);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal tokens hash alike in sets and maps.
        return Objects.hash(token, expiry);
    }
}
