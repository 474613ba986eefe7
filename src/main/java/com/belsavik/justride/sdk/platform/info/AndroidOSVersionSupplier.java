package com.belsavik.justride.sdk.platform.info;

import android.os.Build;

/**
 * The API level the app runs on.
 */
public class AndroidOSVersionSupplier {

    public int get() {
        return Build.VERSION.SDK_INT;
    }
}
