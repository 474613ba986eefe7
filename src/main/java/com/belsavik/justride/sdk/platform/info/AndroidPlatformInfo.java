package com.belsavik.justride.sdk.platform.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belsavik.justride.sdk.platform.storage.Result;

/**
 * The app, device and platform as Android reports them.
 */
public class AndroidPlatformInfo implements PlatformInfo {

    private final Context context;
    private final AndroidDeviceIdSupplier deviceIdSupplier;
    private final String brandId;
    private final String environment;

    public AndroidPlatformInfo(final Context context, final AndroidDeviceIdSupplier deviceIdSupplier,
                               final String brandId, final String environment) {
        this.context = context;
        this.deviceIdSupplier = deviceIdSupplier;
        this.brandId = brandId;
        this.environment = environment;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getAppBuildNumber() {
        final PackageInfo info = packageInfo();
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    @Override
    public String getAppVersion() {
        final PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @Override
    public String getBrandId() {
        return brandId;
    }

    @Override
    public String getClientId() {
        return context.getPackageName();
    }

    @Override
    public Result<String> getDeviceId() {
        return new Result<>(deviceIdSupplier.get(), null);
    }

    @Override
    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Override
    public String getPlatformName() {
        return "Android";
    }

    @Override
    public String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getPlatformNameAndVersion() {
        return getPlatformName() + " " + getPlatformVersion();
    }

    @Override
    public String getServerEnvironment() {
        return environment;
    }
}
