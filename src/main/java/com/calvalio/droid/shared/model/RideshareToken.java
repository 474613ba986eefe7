package com.calvalio.droid.shared.model;

import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OAuth session with one sharing service, keyed by the service id. expiresIn (seconds) is
 * turned into an absolute expiry when the token is made, so a token rebuilt with 0 counts as
 * expired at once and is refreshed on first use. The JSON form is what the stores persist and
 * hand to the native core.
 */
public class RideshareToken {
    private final String service;
    private final String accessToken;
    private final String refreshToken;
    private final long expiresAt;

    public RideshareToken(SharingSystemIdentifier source, String accessToken, String refreshToken, int expiresIn) {
        this(source != null ? source.getServiceId() : null, accessToken, refreshToken, expiresIn);
    }

    public RideshareToken(String service, String accessToken, String refreshToken, int expiresIn) {
        this.service = service;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresAt = System.currentTimeMillis() + expiresIn * 1000L;
    }

    public RideshareToken(JSONObject json) {
        this.service = json.optString("service_id", null);
        this.accessToken = json.optString("access_token", null);
        this.refreshToken = json.optString("refresh_token", null);
        this.expiresAt = json.optLong("expires_at", 0);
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

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("service_id", service);
            json.put("access_token", accessToken);
            json.put("refresh_token", refreshToken);
            json.put("expires_at", expiresAt);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public JSONObject toJson() {
        return toJsonObject();
    }
}
