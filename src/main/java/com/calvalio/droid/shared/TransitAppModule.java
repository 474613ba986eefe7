/*
 * Builds every service, data source and controller that the factories in this package hand out.
 * The constructor must run first: it keeps the TransitApp, turns on vector drawables from
 * resources and passes the application context to JsPackageRunner. Each provide method then
 * constructs a new object on every call, with no caching, so any sharing has to come from the
 * injector. Objects that need a Context receive the application context.
 */
package com.calvalio.droid.shared;

import android.net.NetworkRequest;

import androidx.appcompat.app.AppCompatDelegate;

import mapcontrol.MapControllerImpl;

import nearby.rideshare.NearbyRouteSource;

import com.calvalio.droid.nearby.service.InstantETABusinessService;
import com.calvalio.droid.nearby.service.NearbyRouteBusinessService;
import com.calvalio.droid.nearby.service.PredictionBusinessService;
import com.calvalio.droid.nearby.service.RideshareBusinessService;
import com.calvalio.droid.profile.service.ProfileBusinessService;
import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.livedata.DestinationPlacemarkLiveData;
import com.calvalio.droid.shared.service.UserAccountBusinessService;
import com.calvalio.droid.shared.util.CalendarEventsManager;
import com.calvalio.droid.shared.util.JsPackageRunner;
import com.calvalio.droid.shared.util.TransitConnectivityManager;

import nearby.rideshare.IntPublisher;
import nearby.rideshare.IntSubject;
import nearby.rideshare.NearbyRoutePresenter;
import nearby.rideshare.RideshareRepository;
import nearby.rideshare.RideshareSource;

public class TransitAppModule {
    /**
     * Package-private and non-final; every provider that needs a context reads it, so it must be
     * set before any provide call.
     */
    TransitApp app;

    public TransitAppModule(TransitApp app) {
        this.app = app;

        // Process-wide AppCompat switch that lets vector drawables be loaded from resources on
        // older platform versions; it is set once, as the module is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Receives the application context, which lives as long as the process, rather than one
        // tied to a single screen.
        JsPackageRunner.setContext(app.getApplicationContext());
    }

    public CalendarEventsManager provideCalendarEventsManager() {
        return new CalendarEventsManager(app.getApplicationContext());
    }

    public DestinationPlacemarkLiveData provideDestinationPlacemarkLiveData() {
        return new DestinationPlacemarkLiveData(app.getApplicationContext());
    }

    public UserAccountBusinessService provideUserAccountBusinessService() {
        return new UserAccountBusinessService();
    }

    public InstantETABusinessService provideInstantETABusinessService() {
        return new InstantETABusinessService();
    }

    public MapBusinessService provideMapBusinessService() {
        return new MapBusinessService();
    }

    public MapController provideMapController() {
        // Returns the MapControllerImpl implementation behind the MapController interface, so
        // factories and consumers see only the interface.
        return new MapControllerImpl();
    }

    public ScreenNavigator provideSharedCoreHelper() {
        return new ScreenNavigator();
    }

    public NearbyRouteBusinessService provideNearbyRouteBusinessService() {
        return new NearbyRouteBusinessService();
    }

    public NearbyRouteSource provideNearbyRouteSource() {
        // The concrete NearbyRoutePresenter is hidden behind NearbyRouteSource; likewise
        // IntPublisher and RideshareRepository below are returned as their interface types.
        return new NearbyRoutePresenter();
    }

    public IntSubject provideIntSubject() {
        return new IntPublisher();
    }

    /**
     * The manager arrives as a parameter rather than being built here, so the injector decides
     * which CalendarEventsManager the prediction service uses.
     */
    public PredictionBusinessService providePredictionBusinessService(CalendarEventsManager calendarEventsManager) {
        return new PredictionBusinessService(calendarEventsManager);
    }

    public ProfileBusinessService provideProfileBusinessService() {
        return new ProfileBusinessService();
    }

    public RideshareBusinessService provideRideshareBusinessService() {
        return new RideshareBusinessService();
    }

    public RideshareSource provideRideshareSource() {
        return new RideshareRepository();
    }

    public TransitConnectivityManager provideTransitConnectivityManager() {
        // A default builder with no capabilities or transports added. TransitConnectivityManager
        // receives the builder itself, not a built request, so any configuration is left to that
        // class.
        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
        return new TransitConnectivityManager(
                app.getApplicationContext(),
                requestBuilder
        );
    }
}
