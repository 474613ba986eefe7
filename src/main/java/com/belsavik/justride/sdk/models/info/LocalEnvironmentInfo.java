/*
 * Immutable snapshot of app, device and instance details, made only through the nested Builder
 * because the constructor is private. Each Builder setter records one value and returns the
 * builder for chaining. build() copies whatever was set into a new instance. Any field never set
 * stays null, since nothing is checked or given a default.
 */
package com.belsavik.justride.sdk.models.info;

import java.util.Date;

/**
 * What the SDK knows about the app, the device and this instance, sent with requests and given to
 * the SDK's users.
 */
public class LocalEnvironmentInfo {

    private final String appBuildNumber;
    private final String appId;
    private final String appVersion;
    private final String brandId;
    private final String buildStage;
    private final String clientId;
    private final String deviceId;
    private final String deviceModel;
    private final String locale;
    private final String platformName;
    private final String sdkVersion;
    /**
     * Date is mutable, and the builder's reference is stored and returned as is, so the caller and
     * this object share one Date.
     */
    private final Date deviceDate;
    private final String deviceTimeZone;
    private final String userAgent;

    /**
     * Copies every builder field when build runs, so setter calls made on the builder afterwards
     * do not reach an already built instance.
     */
    private LocalEnvironmentInfo(final Builder b) {
        this.appBuildNumber = b.appBuildNumber;
        this.appId = b.appId;
        this.appVersion = b.appVersion;
        this.brandId = b.brandId;
        this.buildStage = b.buildStage;
        this.clientId = b.clientId;
        this.deviceId = b.deviceId;
        this.deviceModel = b.deviceModel;
        this.locale = b.locale;
        this.platformName = b.platformName;
        this.sdkVersion = b.sdkVersion;
        this.deviceDate = b.deviceDate;
        this.deviceTimeZone = b.deviceTimeZone;
        this.userAgent = b.userAgent;
    }

    public String getAppBuildNumber() {
        return appBuildNumber;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBuildStage() {
        return buildStage;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getLocale() {
        return locale;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public Date getDeviceDate() {
        return deviceDate;
    }

    public String getDeviceTimeZone() {
        return deviceTimeZone;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Mutable collector of values; it does no validation, so any field may be null or empty in the
     * result.
     */
    public static class Builder {
        private String appBuildNumber;
        private String appId;
        private String appVersion;
        private String brandId;
        private String buildStage;
        private String clientId;
        private String deviceId;
        private String deviceModel;
        private String locale;
        private String platformName;
        private String sdkVersion;
        /**
         * Held by reference until build, then the same Date object passes into the built instance.
         */
        private Date deviceDate;
        private String deviceTimeZone;
        private String userAgent;

        public Builder setAppBuildNumber(final String appBuildNumber) {
            this.appBuildNumber = appBuildNumber;
            return this;
        }

        public Builder setAppId(final String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppVersion(final String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setBrandId(final String brandId) {
            this.brandId = brandId;
            return this;
        }

        public Builder setBuildStage(final String buildStage) {
            this.buildStage = buildStage;
            return this;
        }

        public Builder setClientId(final String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setDeviceId(final String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceModel(final String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder setLocale(final String locale) {
            this.locale = locale;
            return this;
        }

        public Builder setPlatformName(final String platformName) {
            this.platformName = platformName;
            return this;
        }

        public Builder setSdkVersion(final String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setDeviceDate(final Date deviceDate) {
            this.deviceDate = deviceDate;
            return this;
        }

        public Builder setDeviceTimeZone(final String deviceTimeZone) {
            this.deviceTimeZone = deviceTimeZone;
            return this;
        }

        public Builder setUserAgent(final String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several snapshots, e.g. before and after changing the locale.
         */
        public LocalEnvironmentInfo build() {
            return new LocalEnvironmentInfo(this);
        }
    }
}
