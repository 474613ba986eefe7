/*
 * Offers a single static proxy that asks the given TransitAppModule for a
 * NearbyRouteBusinessService and throws a NullPointerException if the module returns null. No
 * module is stored, so the caller supplies it each time.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.nearby.service.NearbyRouteBusinessService;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

public final class NearbyRouteBusinessServiceFactory implements InstanceProvider {
    public static NearbyRouteBusinessService proxyProvideNearbyRouteBusinessService(TransitAppModule instance) {
        return Preconditions.checkNotNull(instance.provideNearbyRouteBusinessService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
