/*
 * Provides ProfileBusinessService instances for injection by calling
 * TransitAppModule.provideProfileBusinessService through the static proxy. The module constructs a
 * new service per call, so get() never returns a shared instance. A null from the module makes
 * Preconditions throw.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.profile.service.ProfileBusinessService;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

public final class ProfileBusinessServiceFactory implements InstanceProvider {
    /**
     * Fixed at construction; create() and the constructor both set it.
     */
    private final TransitAppModule module;

    public ProfileBusinessServiceFactory(TransitAppModule module) {
        this.module = module;
    }

    @Override
    public ProfileBusinessService get() {
        return proxyProvideProfileBusinessService(this.module);
    }

    public static ProfileBusinessServiceFactory create(TransitAppModule module) {
        return new ProfileBusinessServiceFactory(module);
    }

    public static ProfileBusinessService proxyProvideProfileBusinessService(TransitAppModule instance) {
        return Preconditions.checkNotNull(instance.provideProfileBusinessService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
