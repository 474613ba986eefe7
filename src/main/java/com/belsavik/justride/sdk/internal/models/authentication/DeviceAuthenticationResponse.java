package com.belsavik.justride.sdk.internal.models.authentication;

import com.belsavik.justride.sdk.internal.models.network.BrokerResponse;

/**
 * The broker's answer to a device install or login: the device's app id and a session.
 */
public class DeviceAuthenticationResponse extends BrokerResponse {

    private String appId;
    private Header header;

    public String getAppId() {
        return appId;
    }

    public Header getHeader() {
        return header;
    }

    /**
     * The session the broker opened: its token and when it expires (epoch milliseconds).
     */
    public static class Header {
        private String sessionToken;
        private Long sessionTokenExpiry;

        public String getSessionToken() {
            return sessionToken;
        }

        public Long getSessionTokenExpiry() {
            return sessionTokenExpiry;
        }
    }
}
