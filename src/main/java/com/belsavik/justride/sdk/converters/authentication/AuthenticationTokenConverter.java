/*
 * Converts an AuthenticationToken to and from a JSON object holding a token string and a long
 * expiry value.
 */
package com.belsavik.justride.sdk.converters.authentication;

import com.belsavik.justride.sdk.converters.BaseConverter;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.models.authentication.AuthenticationToken;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationTokenConverter extends BaseConverter<AuthenticationToken> {

    private static final String EXPIRY = "expiry";
    private static final String TOKEN = "token";

    AuthenticationTokenConverter(final JsonConverter jsonConverter) {
        super(jsonConverter, AuthenticationToken.class);
    }

    @Override
    protected AuthenticationToken convertJSONObjectToModel(final JSONObject json)
            throws JSONException {
        // The token comes before the expiry here to match the constructor, while writing puts the
        // expiry first. Key order in a JSONObject has no meaning, so the two orders need not
        // agree.
        return new AuthenticationToken(
                getString(json, TOKEN),
                getLong(json, EXPIRY)
        );
    }

    @Override
    protected JSONObject convertModelToJSONObject(final AuthenticationToken authenticationToken)
            throws JSONException {
        final JSONObject json = new JSONObject();
        putLong(json, EXPIRY, authenticationToken.getExpiry());
        putString(json, TOKEN, authenticationToken.getToken());
        return json;
    }
}
