/*
 * Registers an AndroidDeviceIdSupplier built on the given context, and an
 * AndroidOSVersionSupplier. It resolves nothing from the locator. AndroidPlatformModule looks the
 * id supplier up when it populates, so this module must populate before it.
 */
package com.belsavik.justride.sdk.platform.info;

import android.content.Context;

import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

/**
 * Device facts: its id and the API level.
 */
public class AndroidInfoModule extends Module {

    private final Context context;

    public AndroidInfoModule(final Context context) {
        this.context = context;
    }

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        addToMap(dependencies, new AndroidDeviceIdSupplier(context));
        addToMap(dependencies, new AndroidOSVersionSupplier());
    }
}
