/*
 * Supplies RideshareBusinessService objects: get() passes the stored TransitAppModule to the
 * static proxy, which calls the module's provider and throws if it returns null. Each call yields
 * a newly constructed service, since the module does not cache.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.nearby.service.RideshareBusinessService;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

public final class RideshareBusinessServiceFactory implements InstanceProvider {
    private final TransitAppModule module;

    public RideshareBusinessServiceFactory(TransitAppModule module) {
        this.module = module;
    }

    @Override
    public RideshareBusinessService get() {
        return proxyProvideRideshareBusinessService(this.module);
    }

    public static RideshareBusinessServiceFactory create(TransitAppModule module) {
        return new RideshareBusinessServiceFactory(module);
    }

    public static RideshareBusinessService proxyProvideRideshareBusinessService(TransitAppModule instance) {
        // This message text is what appears in the NullPointerException if the module returns
        // null.
        return Preconditions.checkNotNull(instance.provideRideshareBusinessService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
