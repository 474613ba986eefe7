/*
 * Static setters that each write one dependency straight into a package-visible field of a
 * NearbyScreen, so the screen can be filled without constructor arguments. They hold no state and
 * need no call order among themselves. Each one only assigns, so a later call replaces the earlier
 * value.
 */
package com.calvalio.droid.nearby;

import nearby.rideshare.NearbyRouteSource;
import nearby.rideshare.IntSubject;

import com.calvalio.droid.shared.livedata.DestinationPlacemarkLiveData;
import com.calvalio.droid.shared.service.UserAccountBusinessService;
import com.calvalio.droid.shared.util.CalendarEventsManager;
import com.calvalio.droid.shared.util.TransitConnectivityManager;

public final class NearbyScreenInjector {
    public static void setCalendarEventsManager(NearbyScreen target, CalendarEventsManager instance) {
        target.calendarEventsManager = instance;
    }

    public static void setDestinationPlacemarkLiveData(NearbyScreen target, DestinationPlacemarkLiveData instance) {
        target.destinationPlacemarkLiveData = instance;
    }

    public static void setUserAccountService(NearbyScreen target, UserAccountBusinessService instance) {
        target.userAccountService = instance;
    }

    /**
     * The method name and the field differ: the NearbyRouteSource is stored in nearbyRepository.
     */
    public static void setNearbyProvider(NearbyScreen target, NearbyRouteSource instance) {
        target.nearbyRepository = instance;
    }

    /**
     * The IntSubject instance is stored in the field named dataRepository.
     */
    public static void setDataRepository(NearbyScreen target, IntSubject instance) {
        target.dataRepository = instance;
    }

    public static void setConnectivityManager(NearbyScreen target, TransitConnectivityManager instance) {
        target.connectivityManager = instance;
    }
}
