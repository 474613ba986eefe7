package com.belsavik.justride.sdk.internal.models.authentication;

import com.belsavik.justride.sdk.internal.models.network.BrokerRequest;

/**
 * Body of the device install (no app id yet) and device login requests.
 */
public class DeviceAuthenticationRequest extends BrokerRequest {

    private String appId;
    private String password;

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
