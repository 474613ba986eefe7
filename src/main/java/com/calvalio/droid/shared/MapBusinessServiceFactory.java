/*
 * Holds only a static proxy that calls TransitAppModule.provideMapBusinessService and rejects a
 * null result; callers pass the module in themselves.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.shared.core.service.MapBusinessService;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

public final class MapBusinessServiceFactory implements InstanceProvider {
    public static MapBusinessService proxyProvideMapBusinessService(TransitAppModule instance) {
        // A null from the module becomes a NullPointerException carrying this message.
        return Preconditions.checkNotNull(instance.provideMapBusinessService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
