/*
 * Saves and reads an AuthenticationToken under one fixed credential storage key, converting it to
 * and from JSON with the JsonConverter. Storage failures and JSON failures both come back as the
 * result's failure rather than as exceptions.
 */
package com.belsavik.justride.sdk.jobs.authentication;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.authentication.AuthenticationToken;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import org.json.JSONException;

/**
 * Keeps the broker session token in credential storage, as JSON. No token stored reads as a
 * success holding null.
 */
public class AuthenticationTokenRepository {

    /**
     * Both save and read use this one key.
     */
    private static final String KEY = "AuthenticationToken";

    private final PlatformCredentialStorage credentialStorage;
    private final JsonConverter jsonConverter;

    public AuthenticationTokenRepository(final PlatformCredentialStorage credentialStorage,
                                         final JsonConverter jsonConverter) {
        this.credentialStorage = credentialStorage;
        this.jsonConverter = jsonConverter;
    }

    public JobResult<Void> saveToken(final AuthenticationToken token) {
        try {
            // Conversion happens before the storage call, so a token that cannot be turned into
            // JSON never reaches storage.
            final Result<Void> result = credentialStorage.saveValueForKey(KEY, jsonConverter.convert(token));
            return new JobResult<>(null, result.getFailure());
        } catch (JSONException e) {
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }

    public JobResult<AuthenticationToken> getToken() {
        final Result<String> result = credentialStorage.getValueForKey(KEY);
        if (result.hasFailed()) {
            return new JobResult<>(null, result.getFailure());
        }
        // A missing value is not an error: callers get a success holding null and must check for
        // it.
        if (result.getSuccess() == null) {
            return new JobResult<>(null, null);
        }
        try {
            return new JobResult<>(jsonConverter.convert(result.getSuccess(), AuthenticationToken.class), null);
        } catch (JSONException e) {
            // Stored text that no longer parses as a token returns a JsonError.
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }
}
