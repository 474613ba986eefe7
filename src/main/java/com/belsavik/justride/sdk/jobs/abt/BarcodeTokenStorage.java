/*
 * Stores the account barcode token as one JSON string under a fixed credential-storage key. It
 * reads the token back either as a raw JSONObject or converted to BarcodeTokenInternal. Each
 * operation returns a JobResult: a storage failure is passed on, and a stored string that does not
 * parse becomes a JsonError.
 */
package com.belsavik.justride.sdk.jobs.abt;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.internal.models.abt.BarcodeTokenInternal;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the account's barcode token, as the JSON the account service sent, in credential storage.
 * No token stored reads as a success holding null.
 */
public class BarcodeTokenStorage {

    /**
     * Changing this key strands any token already stored under the old one.
     */
    private static final String KEY = "BarcodeToken";

    private final PlatformCredentialStorage credentialStorage;
    private final JsonConverter jsonConverter;

    public BarcodeTokenStorage(final PlatformCredentialStorage credentialStorage, final JsonConverter jsonConverter) {
        this.credentialStorage = credentialStorage;
        this.jsonConverter = jsonConverter;
    }

    public JobResult<Void> setBarcodeToken(final String barcodeTokenJson) {
        // The success value is always null; only the failure tells whether saving worked.
        return new JobResult<>(null, credentialStorage.saveValueForKey(KEY, barcodeTokenJson).getFailure());
    }

    public JobResult<Void> deleteBarcodeToken() {
        // Deletes by saving null under the same key, relying on how credential storage treats a
        // null value.
        return setBarcodeToken(null);
    }

    public JobResult<JSONObject> getBarcodeTokenJson() {
        final Result<String> result = credentialStorage.getValueForKey(KEY);
        if (result.hasFailed()) {
            return new JobResult<>(null, result.getFailure());
        }
        try {
            // A stored null gives a success holding null rather than a parse error. Any other
            // string must be a JSON object, so a JSON array or plain text becomes a JsonError.
            return new JobResult<>(result.getSuccess() == null ? null : new JSONObject(result.getSuccess()), null);
        } catch (JSONException e) {
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }

    public JobResult<BarcodeTokenInternal> getBarcodeToken() {
        final Result<String> result = credentialStorage.getValueForKey(KEY);
        if (result.hasFailed()) {
            return new JobResult<>(null, result.getFailure());
        }
        try {
            // Unlike getBarcodeTokenJson, there is no null check here; the converter receives the
            // stored value as read, null included.
            return new JobResult<>(jsonConverter.convert(result.getSuccess(), BarcodeTokenInternal.class), null);
        } catch (JSONException e) {
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }
}
