/*
 * Hands out DestinationPlacemarkLiveData objects by calling
 * TransitAppModule.provideDestinationPlacemarkLiveData through the static proxy, which fails fast
 * on null. The module constructs a fresh instance per call, so two get() calls yield two separate
 * live data objects, not a shared one.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.shared.livedata.DestinationPlacemarkLiveData;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

public final class DestinationPlacemarkLiveDataFactory implements InstanceProvider {
    /**
     * Held for the factory's whole life; get() reads it on every call.
     */
    private final TransitAppModule module;

    public DestinationPlacemarkLiveDataFactory(TransitAppModule module) {
        this.module = module;
    }

    @Override
    public DestinationPlacemarkLiveData get() {
        return proxyProvideDestinationPlacemarkLiveData(this.module);
    }

    public static DestinationPlacemarkLiveDataFactory create(TransitAppModule module) {
        return new DestinationPlacemarkLiveDataFactory(module);
    }

    public static DestinationPlacemarkLiveData proxyProvideDestinationPlacemarkLiveData(TransitAppModule instance) {
        return Preconditions.checkNotNull(instance.provideDestinationPlacemarkLiveData(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
