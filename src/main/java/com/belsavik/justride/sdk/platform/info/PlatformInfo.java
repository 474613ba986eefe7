package com.belsavik.justride.sdk.platform.info;

import com.belsavik.justride.sdk.platform.storage.Result;

/**
 * What the SDK reports about the app, the device and the platform it runs on.
 */
public interface PlatformInfo {
    String getAppBuildNumber();

    String getAppVersion();

    String getBrandId();

    String getClientId();

    Result<String> getDeviceId();

    String getDeviceModel();

    String getPlatformName();

    String getPlatformVersion();

    String getPlatformNameAndVersion();

    String getServerEnvironment();
}
