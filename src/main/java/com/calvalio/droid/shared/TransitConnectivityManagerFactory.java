package com.calvalio.droid.shared;

import com.calvalio.droid.shared.util.TransitConnectivityManager;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

/**
 * Each get() creates a new TransitConnectivityManager with its own NetworkRequest builder.
 */
public final class TransitConnectivityManagerFactory implements InstanceProvider {
    private final AppModule2 module;

    public TransitConnectivityManagerFactory(AppModule2 module) {
        this.module = module;
    }

    @Override
    public TransitConnectivityManager get() {
        return proxyProvideTransitConnectivityManager(this.module);
    }

    public static TransitConnectivityManagerFactory create(AppModule2 module) {
        return new TransitConnectivityManagerFactory(module);
    }

    /**
     * A null from the module throws NullPointerException with this message.
     */
    public static TransitConnectivityManager proxyProvideTransitConnectivityManager(AppModule2 instance) {
        return Preconditions.checkNotNull(instance.provideTransitConnectivityManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
