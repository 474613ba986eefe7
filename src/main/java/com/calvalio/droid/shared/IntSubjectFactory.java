/*
 * Supplies IntSubject values backed by TransitAppModule, whose provider returns a new IntPublisher
 * each time. get() goes through the static proxy, so injected callers and direct callers get the
 * same null check.
 */
package com.calvalio.droid.shared;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

import nearby.rideshare.IntSubject;

public final class IntSubjectFactory implements InstanceProvider {
    private final TransitAppModule module;

    public IntSubjectFactory(TransitAppModule module) {
        this.module = module;
    }

    @Override
    public IntSubject get() {
        return proxyProvideIntSubject(this.module);
    }

    public static IntSubjectFactory create(TransitAppModule module) {
        return new IntSubjectFactory(module);
    }

    public static IntSubject proxyProvideIntSubject(TransitAppModule instance) {
        // Callers receive only the IntSubject type; the concrete IntPublisher is chosen inside the
        // module.
        return Preconditions.checkNotNull(instance.provideIntSubject(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
