package com.belsavik.justride.sdk.service_locator;

import com.belsavik.justride.sdk.service_locator.module.Binding;

import java.util.Map;

/**
 * Implementations add their own bindings into the map they are given.
 */
public interface ServiceLocatorRegistration {
    /**
     * Registers objects with the ServiceLocator through the given map of Bindings.
     */
    void register(Map<Binding, Object> map);
}
