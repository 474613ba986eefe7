/*
 * Null-checks the PredictionBusinessService that TransitAppModule builds from a caller-supplied
 * CalendarEventsManager. The manager goes straight into the service's constructor, so the caller
 * decides whether several prediction services share one manager.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.nearby.service.PredictionBusinessService;
import com.calvalio.droid.shared.util.CalendarEventsManager;

import dagger.internal.Preconditions;

import inject.InstanceProvider;

public final class PredictionBusinessServiceFactory implements InstanceProvider {
    public static PredictionBusinessService proxyProvidePredictionBusinessService(TransitAppModule instance, CalendarEventsManager calendarEventsManager) {
        return Preconditions.checkNotNull(instance.providePredictionBusinessService(calendarEventsManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
