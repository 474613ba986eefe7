package com.calvalio.droid.shared;

import com.calvalio.droid.shared.service.UserAccountBusinessService;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

/**
 * Wraps AppModule2 for injection. get() yields a new UserAccountBusinessService on each call.
 */
public final class UserAccountBusinessServiceFactory implements InstanceProvider {
    private final AppModule2 module;

    /**
     * The module is not checked here. A null module fails only when get() is first called.
     */
    public UserAccountBusinessServiceFactory(AppModule2 module) {
        this.module = module;
    }

    @Override
    public UserAccountBusinessService get() {
        return proxyProvideUserAccountBusinessService(this.module);
    }

    public static UserAccountBusinessServiceFactory create(AppModule2 module) {
        return new UserAccountBusinessServiceFactory(module);
    }

    public static UserAccountBusinessService proxyProvideUserAccountBusinessService(AppModule2 instance) {
        return Preconditions.checkNotNull(instance.provideUserAccountBusinessService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
