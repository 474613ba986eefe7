/*
 * Wraps a native riding-mode session. The constructor creates that session from the trip plan's
 * handle and an Observer, and the instance methods mostly forward the stored handle to a matching
 * native method. Java fields such as destination, walkDuration and isStarted mirror some of the
 * values sent down. start and stop toggle riding mode. The Rx wrappers turn native callbacks into
 * Single or Completable results that do their work only when subscribed. cleanup ends the session
 * and leaves the handle at zero.
 */
package com.calvalio.droid.shared.model.cpp.riding;

import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.AlternateRoute;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.model.cpp.Stop;
import com.calvalio.droid.shared.model.cpp.VehicleLocation;
import com.calvalio.droid.shared.model.cpp.royale.Avatar;
import com.calvalio.droid.shared.util.CalendarEventsManager;
import com.calvalio.droid.shared.util.CppReference;
import com.calvalio.droid.shared.util.FinalizeDispatcher;

import java.io.Serializable;
import java.util.List;

import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.schedulers.Schedulers;

public class TransitRide implements Serializable {
    private static final long serialVersionUID = 4808002786902843742L;
    /**
     * Allowed values of context; they reach native code only as these raw ints through init, so
     * the numbers themselves carry the meaning.
     */
    public static final int NEARBY_CONTEXT = 0;
    public static final int ROUTE_DETAILS_CONTEXT = 1;
    public static final int TRIP_PLAN_CONTEXT = 2;
    public static final int RESTORE_CONTEXT = 3;
    public Stop destination;
    public TripPlan tripPlan;
    public int context;
    public boolean isStarted;
    /**
     * Stays -1 until setWalkDuration assigns it; the constructor passes its walkDuration argument
     * only to native init and leaves this field untouched.
     */
    public int walkDuration = -1;
    /**
     * Handle returned by native init and passed as the first argument by the wrappers below; it is
     * reset to zero by cleanup.
     */
    private long _ref;

    /**
     * isMissionScreen, observer and alarmOffset are passed only to native init; no field here
     * stores them.
     */
    public TransitRide(TripPlan tripPlan, int context, Stop destination, boolean isMissionScreen, TripPlan masterAlternative, Observer observer, int walkDuration, int alarmOffset) {
        this.destination = destination;
        this.tripPlan = tripPlan;
        this.context = context;

        // A null destination or master alternative is sent as handle 0, but tripPlan has no such
        // guard and must be non-null because its _ref is read.
        long destinationRef = destination != null ? destination.get_ref() : 0;
        long masterAlternativeRef = masterAlternative != null ? masterAlternative._ref : 0;

        this._ref = init(tripPlan._ref, context, destinationRef, isMissionScreen, masterAlternativeRef, observer, walkDuration, alarmOffset);
    }

    /**
     * Static so a banner can be dismissed from its view model alone: the ride handle comes from
     * banner.ride rather than from an instance.
     */
    public static void dismissBanner(BannerViewModel banner) {
        dismissBanner(banner.ride.get_ref(), banner._ref);
    }

    public long get_ref() {
        return _ref;
    }

    /**
     * Creates the native ride and returns its handle; the Observer object is handed across here so
     * native code receives it.
     */
    private native long init(long tripPlanRef, int context, long destinationRef, boolean isMissionScreen, long masterAlternativeRef, Observer observer, int walkDuration, int alarmOffset);

    private native boolean isStopPredicted(long mRef);

    private native boolean isArrivingOrArrivedAtFinalStop(long mRef);

    private native String getFirstStopName(long mRef);

    private native String getState(long mRef, boolean useRuban);

    private native void setDestinationStop(long rideRef, long destinationRef);

    private native void setInitialWalkDuration(long rideRef, int walkDuration);

    private native void setAlarmOffset(long rideRef, int minutes);

    private native int getAlarmOffset(long rideRef);

    private native int getEstimatedWalkDuration(long rideRef);

    private native void tapAlternativeTripPlan(long rideRef);

    private native void tapSetDestinationStop(long rideRef);

    private native TripPlan getMasterAlternativeTripPlan(long rideRef);

    private native static void dismissBanner(long rideRef, long bannerRef);

    private native void selectMaplayerPlacemark(long rideRef, long placemarkRef);

    private native void startRidingMode(long rideRef);

    private native void stopRidingMode(long rideRef);

    private native void forceUpdate(long rideRef);

    private native void cleanup(long rideRef);

    private native void userPerformedAction(long rideRef, long action);

    private native void showOverlappingLinesDialog(long rideRef, Observer observer);

    private native void confirmRidingRoute(long rideRef, String incomingRouteGTFSID);

    private native void sendRequestRideStats(long rideRef, long rideshareTripRef, boolean isRequestRide);

    private native void setRideIsMissionPermission(long rideRef);

    private native void setMapRegionUpdateAutomatic(long rideRef, boolean pref);

    private native void setRideshareTrip(long rideRef, long productRef, String startName, double startLat, double startLng, String endName, double endLat, double endLng);

    private native boolean shouldRequestRideshareTripNow(long rideRef, long productRef, String startName, double startLat, double startLng, String endName, double endLat, double endLng);

    private native void sendCrowdingSurveyAnswer(long rideRef, int occupancyStatusOrdinal, CppValueCallback<CrowdsourceLiveStats> callback);

    private native void setDestination(long rideRef, double latitude, double longitude, String name, CppEmptyCallback callback);

    private native void setRideshareGuessedDestination(long rideRef, String source, CppEmptyCallback callback);

    /**
     * isStarted stops repeated start calls from re-entering startRidingMode; once stop clears the
     * flag, the next start calls it again.
     */
    public void start() {
        if (!isStarted) {
            isStarted = true;
            startRidingMode(_ref);
        }
    }

    /**
     * Unlike start there is no guard, so each call reaches stopRidingMode even when the ride was
     * never started.
     */
    public void stop() {
        isStarted = false;
        stopRidingMode(_ref);
    }

    /**
     * Synchronized with forceUpdateNative, so a background forced update cannot run between native
     * cleanup and the handle being zeroed. Native cleanup runs before the handle goes to
     * FinalizeDispatcher, and any later wrapper call passes 0.
     */
    public synchronized void cleanup() {
        cleanup(_ref);
        FinalizeDispatcher.dispatchFinalize(_ref);
        _ref = 0;
    }

    /**
     * Instances are passed into native code through init and showOverlappingLinesDialog; nothing
     * in this class calls these methods itself.
     */
    @SuppressWarnings("unused")
    public interface Observer {
        @CppReference
        void onMapRegionViewModelChanged(double north, double south, double east, double west);

        @CppReference
        void onMapPlacemarksViewModelChanged(int type, PlacemarkViewModel[] placemarks);

        @CppReference
        void onMapViewModelChanged(MapViewModel viewModel);

        @CppReference
        void onMinibarViewModelChanged(MinibarViewModel viewModel);

        @CppReference
        void onListViewModelChanged(ListViewModel viewModel);

        @CppReference
        void onBannerViewModelChanged(BannerViewModel viewModel);

        @CppReference
        void onRupeeBadgeViewModelChanged(RupeeBadge viewModel);

        @CppReference
        void onRideCompleted(int rideClass, int tripTime, CrowdsourceLiveStats liveStats);

        @CppReference
        void onPromptForDestinationStop(Long jlScreenRef);

        @CppReference
        void onUseAlternativeTripPlan(TripPlan tripPlan);

        @CppReference
        void onPresentServiceAlerts(Long jlRef);

        @CppReference
        void onPresentAlternativeTripPlan(Long tripPlanRef);

        @CppReference
        void onPresentAlternateRoutes(AlternateRoute[] result, boolean collapsedByDefault);

        @CppReference
        void onDismissAlternateRoutes();

        @CppReference
        void onCrowdsourceLiveStatsChanged(CrowdsourceLiveStats liveStats, Avatar avatar);
    }

    public void tapAlternativeTripPlan() {
        tapAlternativeTripPlan(_ref);
    }

    public void tapSetDestination() {
        tapSetDestinationStop(_ref);
    }

    public TripPlan getMasterAlternative() {
        return getMasterAlternativeTripPlan(_ref);
    }

    public void selectMaplayerPlacemark(PlacemarkViewModel placemark) {
        // A null placemark is sent as handle 0L.
        selectMaplayerPlacemark(_ref, placemark != null ? placemark.get_ref() : 0L);
    }

    /**
     * Updates the Java field and the native ride together; destination must be non-null because
     * its handle is read.
     */
    public void setDestination(Stop destination) {
        this.destination = destination;

        setDestinationStop(_ref, destination.get_ref());
    }

    public int getEstimatedWalkDuration() {
        return getEstimatedWalkDuration(_ref);
    }

    public void setWalkDuration(int walkDuration) {
        this.walkDuration = walkDuration;

        setInitialWalkDuration(_ref, walkDuration);
    }

    /**
     * The offset is kept only on the native side; getAlarmOffset reads it back from there instead
     * of from a field.
     */
    public void setAlarmOffset(int minutes) {
        setAlarmOffset(_ref, minutes);
    }

    public int getAlarmOffset() {
        return getAlarmOffset(_ref);
    }

    public String getState(boolean useRuban) {
        return getState(_ref, useRuban);
    }

    public String getFirstStopName() {
        return getFirstStopName(_ref);
    }

    public boolean isStopPredicted() {
        return isStopPredicted(_ref);
    }

    public boolean isArrivingOrArrivedAtFinalStop() {
        return isArrivingOrArrivedAtFinalStop(_ref);
    }

    public void userPerformedAction(long action) {
        userPerformedAction(_ref, action);
    }

    public void showOverlappingLinesDialog(Observer observer) {
        showOverlappingLinesDialog(_ref, observer);
    }

    public void sendRequestRideStats(RideshareTrip rideshareTrip, boolean isRequestRide) {
        // The trip's id travels in the trip-handle slot; a null trip sends 0.
        long tripRef = rideshareTrip != null ? rideshareTrip.getId() : 0;
        sendRequestRideStats(_ref, tripRef, isRequestRide);
    }

    public void setRideIsMissionPermission() {
        setRideIsMissionPermission(_ref);
    }

    public void setMapRegionUpdateAutomatic(boolean pref) {
        setMapRegionUpdateAutomatic(_ref, pref);
    }

    /**
     * Each placemark is flattened to name, latitude and longitude, so only those values reach
     * native code; product, start and end must all be non-null.
     */
    public void setRideshareTrip(RideshareProduct product, Placemark start, Placemark end) {
        setRideshareTrip(_ref, product.get_ref(), start.getName(), start.getLatitude(), start.getLongitude(), end.getName(), end.getLatitude(), end.getLongitude());
    }

    /**
     * Takes the same flattened arguments as setRideshareTrip, and the answer comes straight from
     * native code.
     */
    public boolean shouldRequestRideshareTripNow(RideshareProduct product, Placemark start, Placemark end) {
        return shouldRequestRideshareTripNow(_ref, product.get_ref(), start.getName(), start.getLatitude(), start.getLongitude(), end.getName(), end.getLatitude(), end.getLongitude());
    }

    public void confirmRidingRoute(String routeGTFSID) {
        confirmRidingRoute(_ref, routeGTFSID);
    }

    public void confirmRidingRoute(NearbyRoute route) {
        // The numeric global route id becomes its decimal string, e.g. 1234 becomes "1234", and
        // then goes through the String overload.
        confirmRidingRoute(String.valueOf(route.getGlobalRouteID()));
    }

    public Single<CrowdsourceLiveStats> sendCrowdingSurveyAnswer(VehicleLocation.OccupancyStatus answer) {
        // Single.create defers the work: the native request is sent once per subscription, not
        // when this method is called.
        return Single.create(emitter -> sendCrowdingSurveyAnswer(answer, emitter));
    }

    private void sendCrowdingSurveyAnswer(VehicleLocation.OccupancyStatus answer, SingleEmitter<CrowdsourceLiveStats> emitter) {
        CppValueCallback<CrowdsourceLiveStats> cb = new CppValueCallback<CrowdsourceLiveStats>() {
            @Override
            public void onError(Throwable e) {
                // RxJava routes an error emitted after disposal to its global error handler, so
                // late native replies for a disposed subscriber are dropped here.
                if (emitter.isDisposed()) {
                    return;
                }
                emitter.onError(e);
            }

            @Override
            public void onResponse(CrowdsourceLiveStats stats) {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(stats);
                }
            }
        };
        // A null answer is sent as -1, otherwise the enum ordinal, so reordering OccupancyStatus
        // constants changes the number native code receives.
        sendCrowdingSurveyAnswer(_ref, answer != null ? answer.ordinal() : -1, cb);
    }

    public io.reactivex.Completable setDestination(final Placemark destination) {
        // tripPlan.end changes as soon as this is called, even if the returned Completable is
        // never subscribed; native setDestination runs only on subscription.
        tripPlan.end = destination;
        return io.reactivex.Completable.create(emitter -> emitDestination(destination, emitter));
    }

    private void emitDestination(Placemark destination, CompletableEmitter emitter) {
        CppEmptyCallback cb = new CppEmptyCallback() {
            @Override
            public void onResponse() {
                if (emitter.isDisposed()) {
                    return;
                }
                emitter.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                if (emitter.isDisposed()) {
                    return;
                }
                emitter.onError(e);
            }
        };
        setDestination(_ref, destination.getLatitude(), destination.getLongitude(), destination.getName(), cb);
    }

    public io.reactivex.Completable setRideshareGuessedDestination(final List<Placemark> events) {
        return io.reactivex.Completable.create(emitter -> emitRideshareGuessedDestination(events, emitter));
    }

    private void emitRideshareGuessedDestination(List<Placemark> events, CompletableEmitter emitter) {
        // The list is turned into JSON when the Completable is subscribed, so edits made to it
        // before subscribing are included.
        final String source = CalendarEventsManager.toJson(events).toString();
        CppEmptyCallback cb = new CppEmptyCallback() {
            @Override
            public void onResponse() {
                if (emitter.isDisposed()) {
                    return;
                }
                emitter.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                if (emitter.isDisposed()) {
                    return;
                }
                emitter.onError(e);
            }
        };
        setRideshareGuessedDestination(_ref, source, cb);
    }

    public void forceUpdate() {
        // Fire-and-forget: the method returns at once and the native update runs on the
        // computation scheduler, with no result given back to the caller.
        io.reactivex.Completable.fromAction(this::forceUpdateNative)
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    /**
     * Holds the same lock as cleanup, so the handle read here is either the live one or already 0.
     */
    private synchronized void forceUpdateNative() {
        forceUpdate(_ref);
    }
}
