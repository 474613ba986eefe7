/*
 * Produces InstantETABusinessService for injection. get() delegates to the static proxy, which
 * calls TransitAppModule.provideInstantETABusinessService and throws if it returns null. create()
 * and the public constructor are interchangeable ways to bind the factory to one module.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.nearby.service.InstantETABusinessService;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

public final class InstantETABusinessServiceFactory implements InstanceProvider {
    private final TransitAppModule module;

    public InstantETABusinessServiceFactory(TransitAppModule module) {
        this.module = module;
    }

    @Override
    public InstantETABusinessService get() {
        return proxyProvideInstantETABusinessService(this.module);
    }

    public static InstantETABusinessServiceFactory create(TransitAppModule module) {
        return new InstantETABusinessServiceFactory(module);
    }

    public static InstantETABusinessService proxyProvideInstantETABusinessService(TransitAppModule instance) {
        // The module returns a new service on each call, so separate get() calls share no state.
        return Preconditions.checkNotNull(instance.provideInstantETABusinessService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
