/*
 * Immutable pair of an app id and password, compared as a value over both fields.
 */
package com.belsavik.justride.sdk.models.authentication;


import java.util.Objects;

/**
 * The app id and password this device signs in to the broker with.
 */
public class DeviceAccount {

    private final String appId;
    private final String password;

    public DeviceAccount(
            final String appId,
            final String password) {
        this.appId = appId;
        this.password = password;
    }

    public String getAppId() {
        return appId;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DeviceAccount that = (DeviceAccount) o;
        // Both fields must match, so accounts with the same app id and different passwords are
        // unequal.
        return Objects.equals(appId, that.appId) &&
                Objects.equals(password, that.password);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, keeping equal accounts in the same hash
        // bucket.
        return Objects.hash(appId, password);
    }
}
