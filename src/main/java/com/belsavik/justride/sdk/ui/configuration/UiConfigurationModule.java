package com.belsavik.justride.sdk.ui.configuration;

import android.app.Application;

import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;
import com.belsavik.justride.sdk.ui.base.ScreenCapturePreventer;

import java.util.Map;

/**
 * The helpers of the SDK's screens: one screen capture preventer for all of them and the drawable
 * tinting helper.
 */
public class UiConfigurationModule extends Module {

    private final Application application;

    public UiConfigurationModule(final Application application) {
        this.application = application;
    }

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        addToMap(dependencies, new ScreenCapturePreventer());
        addToMap(dependencies, new DrawableHelper());
    }
}
