package com.belsavik.justride.sdk.platform.info;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's Android id, or "unknown" where the platform gives none.
 */
public class AndroidDeviceIdSupplier {

    private final Context context;

    public AndroidDeviceIdSupplier(final Context context) {
        this.context = context;
    }

    public String get() {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "unknown" : id;
    }
}
