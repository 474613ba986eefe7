/*
 * Provides MapController for injection through the bound TransitAppModule, whose provider returns
 * a new MapControllerImpl on each call. get() delegates to the static proxy, so a null from the
 * module raises an exception instead of reaching the caller.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.shared.core.controller.MapController;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

public final class MapControllerFactory implements InstanceProvider {
    private final TransitAppModule module;

    public MapControllerFactory(TransitAppModule module) {
        this.module = module;
    }

    @Override
    public MapController get() {
        return proxyProvideMapController(this.module);
    }

    public static MapControllerFactory create(TransitAppModule module) {
        return new MapControllerFactory(module);
    }

    public static MapController proxyProvideMapController(TransitAppModule instance) {
        // The declared type is the MapController interface, so changing the implementation only
        // touches the module.
        return Preconditions.checkNotNull(instance.provideMapController(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
