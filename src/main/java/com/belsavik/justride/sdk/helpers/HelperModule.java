/*
 * Registers the shared helper objects in the dependency map that a Module fills. Each helper is
 * created once, in the order below, when populateDependencies runs. addToMap puts each one into
 * the map.
 */
package com.belsavik.justride.sdk.helpers;

import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

/**
 * The plain helpers every part of the SDK shares.
 */
public class HelperModule extends Module {

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        // Each helper is a new instance that is built with no arguments. PriceFormatter is the
        // only helper that is given something at construction.
        addToMap(dependencies, new ExceptionToErrorConverter());
        addToMap(dependencies, new LocaleProvider());
        addToMap(dependencies, new CurrentCalendarProvider());
        addToMap(dependencies, new CurrentDateProvider());
        addToMap(dependencies, new Hex.Encoder());
        addToMap(dependencies, new Base64.Encoder());
        addToMap(dependencies, new Base64.Decoder());
        addToMap(dependencies, new Base32());
        addToMap(dependencies, new LuhnAlgorithm());
        addToMap(dependencies, new SafeConversionUtils());
        addToMap(dependencies, new PriceFormatter(new LocaleProvider()));
    }
}
