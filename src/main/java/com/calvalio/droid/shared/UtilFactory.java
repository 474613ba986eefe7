/*
 * Adapts AppModule's callback method to the Provider interface; get() delegates to the static
 * method, which rejects a null callback with NullPointerException.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.shared.util.Callback;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UtilFactory implements Provider {
    private final AppModule appModule;

    public UtilFactory(AppModule module) {
        appModule = module;
    }

    public static UtilFactory create(AppModule module) {
        return new UtilFactory(module);
    }

    public static Callback provideUtil(AppModule module) {
        Callback callback = module.provideUtil();
        Preconditions.checkNotNull(callback, "Cannot return null from a non-@Nullable @Provides method");
        return callback;
    }

    /**
     * Each call reaches AppModule again, so with the default module it yields a new
     * DefaultCallback.
     */
    @Override
    public Callback get() {
        return provideUtil(appModule);
    }
}
