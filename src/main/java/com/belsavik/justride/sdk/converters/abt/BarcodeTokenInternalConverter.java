/*
 * Maps a BarcodeTokenInternal to and from JSON under four fixed keys. It reads three strings
 * leniently but requires the issue version.
 */
package com.belsavik.justride.sdk.converters.abt;

import com.belsavik.justride.sdk.converters.BaseConverter;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.abt.BarcodeTokenInternal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the account's barcode token to and from JSON, with the keys the account service uses
 * (AssociateSmartCardUseCase edits "travelEligibility" in place). The issue version must be present.
 */
public class BarcodeTokenInternalConverter extends BaseConverter<BarcodeTokenInternal> {

    /**
     * These keys must match the JSON the rest of the SDK edits and stores. A renamed key is simply
     * ignored on read.
     */
    private static final String KEY_TOKEN_ID = "tokenId";
    private static final String KEY_ISSUE_VERSION = "issueVersion";
    private static final String KEY_TRAVEL_ELIGIBILITY = "travelEligibility";
    private static final String KEY_PAYLOAD_DATA = "payloadData";

    BarcodeTokenInternalConverter(final JsonConverter jsonConverter) {
        super(jsonConverter, BarcodeTokenInternal.class);
    }

    @Override
    protected BarcodeTokenInternal convertJSONObjectToModel(final JSONObject json) throws JSONException {
        // The issue version uses json.getLong directly rather than the base getLong. A missing or
        // null "issueVersion" therefore throws JSONException and fails the whole read, while
        // missing strings become null.
        return new BarcodeTokenInternal(
                getString(json, KEY_TOKEN_ID),
                json.getLong(KEY_ISSUE_VERSION),
                getString(json, KEY_TRAVEL_ELIGIBILITY),
                getString(json, KEY_PAYLOAD_DATA));
    }

    @Override
    protected JSONObject convertModelToJSONObject(final BarcodeTokenInternal model) throws JSONException {
        final JSONObject json = new JSONObject();
        putString(json, KEY_TOKEN_ID, model.getTokenId());
        // The issue version is written as a JSON number, which the strict read above expects.
        putLong(json, KEY_ISSUE_VERSION, model.getIssueVersion());
        putString(json, KEY_TRAVEL_ELIGIBILITY, model.getTravelEligibility());
        putString(json, KEY_PAYLOAD_DATA, model.getPayloadData());
        return json;
    }
}
