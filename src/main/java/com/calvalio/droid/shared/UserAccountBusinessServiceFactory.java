/*
 * Exposes UserAccountBusinessService three ways: through get(), through the static create()
 * factory, and through a static proxy that needs no factory instance. The proxy is where the
 * module's provider is called and its result null-checked, so every path behaves the same.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.shared.service.UserAccountBusinessService;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

/**
 * Wraps TransitAppModule for injection. get() yields a new UserAccountBusinessService on each call.
 */
public final class UserAccountBusinessServiceFactory implements InstanceProvider {
    /**
     * Set once in the constructor; the class holds no other state.
     */
    private final TransitAppModule module;

    public UserAccountBusinessServiceFactory(TransitAppModule module) {
        this.module = module;
    }

    @Override
    public UserAccountBusinessService get() {
        return proxyProvideUserAccountBusinessService(this.module);
    }

    public static UserAccountBusinessServiceFactory create(TransitAppModule module) {
        return new UserAccountBusinessServiceFactory(module);
    }

    public static UserAccountBusinessService proxyProvideUserAccountBusinessService(TransitAppModule instance) {
        // A null from the module makes Preconditions throw a NullPointerException with this
        // message instead of returning null.
        return Preconditions.checkNotNull(instance.provideUserAccountBusinessService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
