/*
 * Supplies TransitConnectivityManager for injection from the bound TransitAppModule. The module
 * creates a new manager from the application context and a fresh NetworkRequest.Builder on every
 * call. get() delegates to the static proxy, so a null result throws instead of being returned.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.shared.util.TransitConnectivityManager;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

public final class TransitConnectivityManagerFactory implements InstanceProvider {
    private final TransitAppModule module;

    public TransitConnectivityManagerFactory(TransitAppModule module) {
        this.module = module;
    }

    @Override
    public TransitConnectivityManager get() {
        return proxyProvideTransitConnectivityManager(this.module);
    }

    public static TransitConnectivityManagerFactory create(TransitAppModule module) {
        return new TransitConnectivityManagerFactory(module);
    }

    public static TransitConnectivityManager proxyProvideTransitConnectivityManager(TransitAppModule instance) {
        // Each call yields a separate manager with its own request builder.
        return Preconditions.checkNotNull(instance.provideTransitConnectivityManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
