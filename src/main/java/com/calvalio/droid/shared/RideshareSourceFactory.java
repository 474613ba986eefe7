/*
 * Provides RideshareSource for injection, backed by TransitAppModule, which returns a new
 * RideshareRepository on every call. get() routes through the static proxy, so callers of the
 * proxy and injected callers meet the same null check.
 */
package com.calvalio.droid.shared;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

import nearby.rideshare.RideshareSource;

public final class RideshareSourceFactory implements InstanceProvider {
    private final TransitAppModule module;

    public RideshareSourceFactory(TransitAppModule module) {
        this.module = module;
    }

    @Override
    public RideshareSource get() {
        return proxyProvideRideshareSource(this.module);
    }

    public static RideshareSourceFactory create(TransitAppModule module) {
        return new RideshareSourceFactory(module);
    }

    public static RideshareSource proxyProvideRideshareSource(TransitAppModule instance) {
        return Preconditions.checkNotNull(instance.provideRideshareSource(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
