/*
 * Maps an AccountTokenInternal to and from a flat JSON object of four strings and one boolean,
 * under fixed keys. The package-private constructor keeps creation inside the abt package, where a
 * provider can hand it the shared JsonConverter.
 */
package com.belsavik.justride.sdk.converters.abt;

import com.belsavik.justride.sdk.converters.BaseConverter;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.abt.AccountTokenInternal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts an account token (a smart card or barcode the account travels with) to and from JSON.
 * A missing stored-value link reads as false.
 */
public class AccountTokenInternalConverter extends BaseConverter<AccountTokenInternal> {

    /**
     * These key strings are the wire format. Renaming one means existing JSON is no longer read
     * under that field.
     */
    private static final String KEY_TOKEN_ID = "tokenId";
    private static final String KEY_TRAVEL_ELIGIBILITY = "travelEligibility";
    private static final String KEY_MEDIA_TYPE = "mediaType";
    private static final String KEY_INVENTORY_CONTROL_NUMBER = "inventoryControlNumber";
    private static final String KEY_LINKED_TO_STORED_VALUE = "linkedToStoredValue";

    AccountTokenInternalConverter(final JsonConverter jsonConverter) {
        super(jsonConverter, AccountTokenInternal.class);
    }

    @Override
    protected AccountTokenInternal convertJSONObjectToModel(final JSONObject json) throws JSONException {
        // The string fields stay null when they are missing. The stored-value flag turns missing,
        // null and false into false, so {} reads as a token that is not linked.
        return new AccountTokenInternal(
                getString(json, KEY_TOKEN_ID),
                getString(json, KEY_TRAVEL_ELIGIBILITY),
                getString(json, KEY_MEDIA_TYPE),
                getString(json, KEY_INVENTORY_CONTROL_NUMBER),
                Boolean.TRUE.equals(getBoolean(json, KEY_LINKED_TO_STORED_VALUE)));
    }

    @Override
    protected JSONObject convertModelToJSONObject(final AccountTokenInternal model) throws JSONException {
        final JSONObject json = new JSONObject();
        // Null strings are left out, so reading the output back gives the same nulls.
        putString(json, KEY_TOKEN_ID, model.getTokenId());
        putString(json, KEY_TRAVEL_ELIGIBILITY, model.getTravelEligibility());
        putString(json, KEY_MEDIA_TYPE, model.getMediaType());
        putString(json, KEY_INVENTORY_CONTROL_NUMBER, model.getInventoryControlNumber());
        // putBoolean writes the flag only when the getter's value is non-null.
        putBoolean(json, KEY_LINKED_TO_STORED_VALUE, model.isLinkedToStoredValue());
        return json;
    }
}
