package com.calvalio.droid.shared;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

import nearby.rideshare.IntSubject;

/**
 * get() returns a new IntPublisher on each call, so callers holding separate instances do not
 * share one subject.
 */
public final class IntSubjectFactory implements InstanceProvider {
    private final AppModule2 module;

    public IntSubjectFactory(AppModule2 module) {
        this.module = module;
    }

    @Override
    public IntSubject get() {
        return proxyProvideIntSubject(this.module);
    }

    public static IntSubjectFactory create(AppModule2 module) {
        return new IntSubjectFactory(module);
    }

    public static IntSubject proxyProvideIntSubject(AppModule2 instance) {
        return Preconditions.checkNotNull(instance.provideIntSubject(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
