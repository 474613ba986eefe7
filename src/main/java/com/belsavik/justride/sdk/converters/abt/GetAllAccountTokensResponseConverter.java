/*
 * Converts the response that lists an account's tokens: a primary tap-and-ride token object plus a
 * tokens array, both typed as AccountTokenInternal. The nested values are not parsed here; they go
 * to the base converter's object and array helpers along with the element class.
 */
package com.belsavik.justride.sdk.converters.abt;

import com.belsavik.justride.sdk.converters.BaseConverter;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.abt.AccountTokenInternal;
import com.belsavik.justride.sdk.internal.models.abt.GetAllAccountTokensResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAllAccountTokensResponseConverter extends BaseConverter<GetAllAccountTokensResponse> {

    private static final String KEY_PRIMARY_TAP_AND_RIDE_TOKEN = "primaryTapAndRideToken";
    private static final String KEY_TOKENS = "tokens";

    GetAllAccountTokensResponseConverter(final JsonConverter jsonConverter) {
        super(jsonConverter, GetAllAccountTokensResponse.class);
    }

    @Override
    protected GetAllAccountTokensResponse convertJSONObjectToModel(final JSONObject json)
            throws JSONException {
        // Arguments follow the constructor's order: the primary token first, then the full token
        // list.
        return new GetAllAccountTokensResponse(
                getJSONObject(json, KEY_PRIMARY_TAP_AND_RIDE_TOKEN, AccountTokenInternal.class),
                getJSONArray(json, KEY_TOKENS, AccountTokenInternal.class)
        );
    }

    @Override
    protected JSONObject convertModelToJSONObject(final GetAllAccountTokensResponse model)
            throws JSONException {
        final JSONObject json = new JSONObject();
        // Writes the same two keys that are read above, so a response written here can be read
        // back by this converter.
        putJSONObject(json, KEY_PRIMARY_TAP_AND_RIDE_TOKEN, model.getPrimaryTapAndRideToken());
        putJSONArray(json, KEY_TOKENS, model.getTokens());

        return json;
    }
}
