/*
 * Provides the ScreenNavigator that TransitAppModule.provideSharedCoreHelper builds; the type
 * handed out is ScreenNavigator. get() calls the static proxy, which throws on a null result, and
 * each call yields a new navigator.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.shared.core.ScreenNavigator;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

public final class SharedCoreHelperFactory implements InstanceProvider {
    private final TransitAppModule module;

    public SharedCoreHelperFactory(TransitAppModule module) {
        this.module = module;
    }

    @Override
    public ScreenNavigator get() {
        return proxyProvideSharedCoreHelper(this.module);
    }

    public static SharedCoreHelperFactory create(TransitAppModule module) {
        return new SharedCoreHelperFactory(module);
    }

    public static ScreenNavigator proxyProvideSharedCoreHelper(TransitAppModule instance) {
        return Preconditions.checkNotNull(instance.provideSharedCoreHelper(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
