package com.calvalio.droid.shared.model;

import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OAuth session with one sharing service, as stored (JSON, key "rideshare_oauth_tokens") and
 * handed to the native side by initRideshareTokens. expiresIn is the lifetime in seconds given at
 * sign-in; the absolute expiry is kept so a stored token keeps its real end.
 */
public class RideshareToken {
    private final String service;
    private final String accessToken;
    private final String refreshToken;
    private final long expiresAt;

    public RideshareToken(String service, String accessToken, String refreshToken, int expiresIn) {
        this.service = service;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresIn > 0 ? System.currentTimeMillis() / 1000 + expiresIn : 0;
    }

    public RideshareToken(SharingSystemIdentifier identifier, String accessToken, String refreshToken, int expiresIn) {
        this(identifier.getServiceId(), accessToken, refreshToken, expiresIn);
    }

    /**
     * Reads the form written by toJson; a null object gives an empty token.
     */
    public RideshareToken(JSONObject json) {
        this.service = json != null ? json.optString("service", "") : "";
        this.accessToken = json != null ? json.optString("access_token", "") : "";
        this.refreshToken = json != null ? json.optString("refresh_token", "") : "";
        this.expiresAt = json != null ? json.optLong("expires_at", 0) : 0;
    }

    public String getService() {
        return service;
    }

    public String getServiceId() {
        return service;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("service", service);
            json.put("access_token", accessToken);
            json.put("refresh_token", refreshToken);
            json.put("expires_at", expiresAt);
        } catch (JSONException e) {
            // keys are non-null strings, so put cannot fail
        }
        return json;
    }
}
