/*
 * Wraps TransitAppModule.provideNearbyRouteSource in a null-checked static call; the module
 * answers with a new NearbyRoutePresenter typed as NearbyRouteSource.
 */
package com.calvalio.droid.shared;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

import nearby.rideshare.NearbyRouteSource;

public final class NearbyRouteSourceFactory implements InstanceProvider {
    public static NearbyRouteSource proxyProvideNearbyRouteSource(TransitAppModule instance) {
        return Preconditions.checkNotNull(instance.provideNearbyRouteSource(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
