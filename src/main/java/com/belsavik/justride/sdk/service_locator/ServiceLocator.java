package com.belsavik.justride.sdk.service_locator;

import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the SDK's dependencies. Modules are populated in list order; each one can look up what
 * the modules before it bound. A lookup of something never bound returns null.
 */
public class ServiceLocator {

    private final Map<Binding, Object> dependencies = new HashMap<>();

    public ServiceLocator(final List<Module> modules) {
        for (final Module module : modules) {
            module.populate(this, dependencies);
        }
    }

    public <T> T get(final Class<T> dependencyClass) {
        return get(dependencyClass, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(final Class<T> dependencyClass, final String named) {
        return (T) dependencies.get(new Binding<>(dependencyClass, named));
    }

    /**
     * A module that binds everything this locator holds, for building a locator on top of it.
     */
    public Module toModule() {
        final Map<Binding, Object> bound = new HashMap<>(dependencies);
        return new Module() {
            @Override
            protected void populateDependencies(final ServiceLocator serviceLocator,
                                                final Map<Binding, Object> map) {
                map.putAll(bound);
            }
        };
    }
}
