package com.belsavik.justride.sdk.helpers.comparators;

import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

/**
 * Shared comparators. No class in this SDK looks one up from the locator, so it binds none.
 */
public class ComparatorsModule extends Module {

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
    }
}
