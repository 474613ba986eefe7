/*
 * Supplies CalendarEventsManager objects for injection by forwarding to
 * TransitAppModule.provideCalendarEventsManager and rejecting a null result. Each get() asks the
 * module again, and the module builds a new manager on the application context each time, so
 * nothing is cached here.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.shared.util.CalendarEventsManager;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

public final class CalendarEventsManagerFactory implements InstanceProvider {
    private final TransitAppModule module;

    public CalendarEventsManagerFactory(TransitAppModule module) {
        this.module = module;
    }

    @Override
    public CalendarEventsManager get() {
        return proxyProvideCalendarEventsManager(this.module);
    }

    public static CalendarEventsManagerFactory create(TransitAppModule module) {
        return new CalendarEventsManagerFactory(module);
    }

    public static CalendarEventsManager proxyProvideCalendarEventsManager(TransitAppModule instance) {
        // Dagger's checkNotNull throws a NullPointerException with this message if the module
        // returns null.
        return Preconditions.checkNotNull(instance.provideCalendarEventsManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
