/*
 * Connects a route details screen to a native protocol and exposes its events as RxJava streams. A
 * protocol handle is made once, from a route and a resolved coordinate or from an existing native
 * context, and every later native call takes protocolHandle as its first argument. Each
 * create...Observable method builds a callback object inside Observable.create and hands a block
 * that registers it with native to addObserverToValidProtocol. The callback turns native responses
 * into onNext and native failures into onError, checking isDisposed first. Route details
 * themselves are routed through one shared BehaviorSubject. User actions such as taps and page
 * selection are sent to native without waiting for a reply.
 */
package com.calvalio.droid.routedetails.service

import android.util.Pair

import com.google.android.gms.maps.model.LatLng
import com.calvalio.droid.shared.core.service.CppEmptyCallback
import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.ConnectingLines
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.RouteDetails
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceLiveStats
import com.calvalio.droid.shared.model.cpp.riding.TripPlan
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import com.calvalio.droid.shared.util.LocationUtils

import io.reactivex.ObservableEmitter
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import io.reactivex.Observable

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Both constructor arguments go straight to the base class, and the dispatcher is
 * Dispatchers.Default unless the caller gives one; nothing else in this class reads them.
 */
open class RouteDetailsBusinessService(scope: CoroutineScope, dispatcher: CoroutineDispatcher = Dispatchers.Default) : BasicViewModuleProtocolService(scope, dispatcher) {
    
    /**
     * Every call to createRouteDetailsObservable returns a stream built on this instance. Each native view
     * model callback registered there pushes into it, so all subscribers share one stream of
     * RouteDetails however often it is requested.
     */
    val routeDetailsSubject: BehaviorSubject<RouteDetails> = BehaviorSubject.create()
    
    /**
     * Returns the native handle for an existing context; unlike requestRouteDetails, nothing here
     * writes protocolHandle, so storing the result is left to the caller.
     */
    override fun createProtocolWithContext(contextRef: Long): Long {
        return createRouteDetailsProtocolFromContext(contextRef)
    }
    
    /**
     * Splits the LatLng into two doubles for native, e.g. LatLng(40.7, -74.0) is passed as
     * latitude 40.7 and longitude -74.0, and returns the native context reference as a Long.
     */
    fun createContextFromRouteId(routeRef: Int, selectedDirectionRef: Int, location: LatLng): Long {
        return createRouteDetailsContextFromRouteId(routeRef, selectedDirectionRef, location.latitude, location.longitude)
    }
    
    /**
     * Observable.create runs its block once per subscriber, so nothing reaches native until
     * someone subscribes, and each subscriber registers its own callback; every native signal then
     * becomes one true value.
     */
    fun createUnexpectedErrorObservable(): Observable<Boolean> {
        return Observable.create { observer: ObservableEmitter<Boolean> ->
            val cppCallback: CppEmptyCallback = object : CppEmptyCallback {
                override fun onResponse() {
                    // A callback can outlive its subscription, so each emission checks isDisposed
                    // to avoid pushing into an emitter that has already been disposed.
                    if (!observer.isDisposed) {
                        observer.onNext(true)
                    }
                }
                
                override fun onError(error: Throwable) {
                    if (!observer.isDisposed) {
                        observer.onError(error)
                    }
                }
            }
            // Both the callback object and the block that registers it with native go to the base
            // class, which decides when the block runs against protocolHandle.
            addObserverToValidProtocol(cppCallback) {
                fetchUnexpectedErrorObservable(protocolHandle, cppCallback)
            }
        }
    }
    
    /**
     * Emits native context references for an action sheet; a null reference is treated as a
     * failure and ends the stream with an error whose message names the null context.
     */
    fun createPresentActionSheetObservable(): Observable<Long> {
        return Observable.create { observer: ObservableEmitter<Long> ->
            val callback: CppValueCallback<Long?> = object : CppValueCallback<Long?> {
                override fun onResponse(cppContext: Long?) {
                    if (!observer.isDisposed) {
                        if (cppContext != null) {
                            observer.onNext(cppContext)
                        } else {
                            observer.onError(Throwable("_cppContext is null"))
                        }
                    }
                }
                
                override fun onError(error: Throwable) {
                    if (!observer.isDisposed) {
                        observer.onError(error)
                    }
                }
            }
            
            addObserverToValidProtocol(callback) {
                fetchPresentActionSheetObservable(protocolHandle, callback)
            }
        }
    }
    
    /**
     * Same shape as the action sheet stream: a non-null reference is emitted, while a null one
     * ends the stream with an error saying the context reference is null.
     */
    fun createPresentRouteDetailsObservable(): Observable<Long> {
        return Observable.create { observer: ObservableEmitter<Long> ->
            val callback: CppValueCallback<Long?> = object : CppValueCallback<Long?> {
                override fun onResponse(contextRef: Long?) {
                    if (!observer.isDisposed) {
                        if (contextRef != null) {
                            observer.onNext(contextRef)
                        } else {
                            observer.onError(Throwable("context reference is null"))
                        }
                    }
                }
                
                override fun onError(error: Throwable) {
                    if (!observer.isDisposed) {
                        observer.onError(error)
                    }
                }
            }
            addObserverToValidProtocol(callback) {
                fetchPresentRouteDetailsObservable(protocolHandle, callback)
            }
        }
    }
    
    /**
     * ConnectingLines values pass through unchanged; the callback type is non-null, so there is no
     * null branch here.
     */
    fun createPresentConnectingLinesObservable(): Observable<ConnectingLines> {
        return Observable.create { observer: ObservableEmitter<ConnectingLines> ->
            val callback: CppValueCallback<ConnectingLines> = object : CppValueCallback<ConnectingLines> {
                override fun onResponse(cppContext: ConnectingLines) {
                    if (!observer.isDisposed) {
                        observer.onNext(cppContext)
                    }
                }
                
                override fun onError(error: Throwable) {
                    if (!observer.isDisposed) {
                        observer.onError(error)
                    }
                }
            }
            addObserverToValidProtocol(callback) {
                fetchPresentConnectingLinesObservable(protocolHandle, callback)
            }
        }
    }
    
    /**
     * Emits the TripPlan that native delivers for this event, one value per native response.
     */
    fun createPresentGoObservable(): Observable<TripPlan> {
        return Observable.create { observer: ObservableEmitter<TripPlan> ->
            val callback: CppValueCallback<TripPlan> = object : CppValueCallback<TripPlan> {
                override fun onResponse(cppContext: TripPlan) {
                    if (!observer.isDisposed) {
                        observer.onNext(cppContext)
                    }
                }
                
                override fun onError(error: Throwable) {
                    if (!observer.isDisposed) {
                        observer.onError(error)
                    }
                }
            }
            addObserverToValidProtocol(callback) {
                fetchPresentGoObservable(protocolHandle, callback)
            }
        }
    }
    
    /**
     * Unlike most streams here, only the registering block is handed to
     * addObserverToValidProtocol, not the callback object; the callback still reaches native
     * inside fetchPresentLeaderboardObservable.
     */
    fun createPresentLeaderboardObservable(): Observable<NearbyRoute> {
        return Observable.create { observer: ObservableEmitter<NearbyRoute> ->
            val callback: CppValueCallback<NearbyRoute> = object : CppValueCallback<NearbyRoute> {
                override fun onResponse(cppContext: NearbyRoute) {
                    if (!observer.isDisposed) {
                        observer.onNext(cppContext)
                    }
                }
                
                override fun onError(error: Throwable) {
                    if (!observer.isDisposed) {
                        observer.onError(error)
                    }
                }
            }
            addObserverToValidProtocol {
                fetchPresentLeaderboardObservable(protocolHandle, callback)
            }
        }
    }
    
    /**
     * Native answers with two values in one call; they are packed into an android.util.Pair, whose
     * second element is null whenever native sends no live stats.
     */
    fun createPresentCrowdsourceInfoObservable(): Observable<Pair<NearbyRoute, CrowdsourceLiveStats?>> {
        return Observable.create { observer: ObservableEmitter<Pair<NearbyRoute, CrowdsourceLiveStats?>> ->
            val callback: CppTwoValueCallback<NearbyRoute, CrowdsourceLiveStats?> = object : CppTwoValueCallback<NearbyRoute, CrowdsourceLiveStats?> {
                override fun onResponse(primaryValue: NearbyRoute, secondaryValue: CrowdsourceLiveStats?) {
                    if (!observer.isDisposed) {
                        observer.onNext(Pair.create(primaryValue, secondaryValue))
                    }
                }
                
                override fun onError(error: Throwable) {
                    if (!observer.isDisposed) {
                        observer.onError(error)
                    }
                }
            }
            // Like the leaderboard stream, this uses the block-only form of
            // addObserverToValidProtocol, so the callback object is passed only to native.
            addObserverToValidProtocol {
                fetchPresentCrowdsourceInfoObservable(protocolHandle, callback)
            }
        }
    }
    
    /**
     * A null context reference is skipped with no value and no error, so the stream stays open;
     * the action sheet and service alerts streams end with an error in the same case.
     */
    fun createPresentScheduleObservable(): Observable<Long> {
        return Observable.create { observer: ObservableEmitter<Long> ->
            val callback: CppValueCallback<Long?> = object : CppValueCallback<Long?> {
                override fun onResponse(cppContext: Long?) {
                    if (!observer.isDisposed) {
                        if (cppContext != null) {
                            observer.onNext(cppContext)
                        }
                    }
                }
                
                override fun onError(error: Throwable) {
                    if (!observer.isDisposed) {
                        observer.onError(error)
                    }
                }
            }
            addObserverToValidProtocol(callback) {
                fetchPresentScheduleObservable(protocolHandle, callback)
            }
        }
    }
    
    /**
     * Emits a context reference for service alerts; a null reference ends the stream with the same
     * null-reference error used by the route details stream.
     */
    fun createPresentServiceAlertsObservable(): Observable<Long> {
        return Observable.create { observer: ObservableEmitter<Long> ->
            val callback: CppValueCallback<Long?> = object : CppValueCallback<Long?> {
                override fun onResponse(cppContext: Long?) {
                    if (!observer.isDisposed) {
                        if (cppContext != null) {
                            observer.onNext(cppContext)
                        } else {
                            observer.onError(Throwable("context reference is null"))
                        }
                    }
                }
                
                override fun onError(error: Throwable) {
                    if (!observer.isDisposed) {
                        observer.onError(error)
                    }
                }
            }
            addObserverToValidProtocol(callback) {
                fetchPresentServiceAlertsObservable(protocolHandle, callback)
            }
        }
    }
    
    /**
     * Emits the NearbyRoute that native hands back for managing alert subscriptions, with no null
     * check because the callback type is non-null.
     */
    fun createPresentServiceAlertsSubscriptionsObservable(): Observable<NearbyRoute> {
        return Observable.create { observer: ObservableEmitter<NearbyRoute> ->
            val callback: CppValueCallback<NearbyRoute> = object : CppValueCallback<NearbyRoute> {
                override fun onResponse(cppContext: NearbyRoute) {
                    if (!observer.isDisposed) {
                        observer.onNext(cppContext)
                    }
                }
                
                override fun onError(error: Throwable) {
                    if (!observer.isDisposed) {
                        observer.onError(error)
                    }
                }
            }
            addObserverToValidProtocol(callback) {
                fetchPresentServiceAlertsSubscription(protocolHandle, callback)
            }
        }
    }
    
    /**
     * Each native signal becomes a single true value; the Boolean carries no other meaning, as
     * false is never emitted.
     */
    fun createDismissViewObservable(): Observable<Boolean> {
        return Observable.create { observer: ObservableEmitter<Boolean> ->
            val callback: CppEmptyCallback = object : CppEmptyCallback {
                override fun onResponse() {
                    if (!observer.isDisposed) {
                        observer.onNext(true)
                    }
                }
                
                override fun onError(error: Throwable) {
                    if (!observer.isDisposed) {
                        observer.onError(error)
                    }
                }
            }
            addObserverToValidProtocol(callback) {
                fetchDismissViewObservable(protocolHandle, callback)
            }
        }
    }
    
    /**
     * Emits each String native sends through this callback, unchanged; an error from native ends
     * only this subscriber's stream.
     */
    fun createRecordExceptionObservable(): Observable<String> {
        return Observable.create { observer: ObservableEmitter<String> ->
            val callback: CppValueCallback<String> = object : CppValueCallback<String> {
                override fun onResponse(cppContext: String) {
                    if (!observer.isDisposed) {
                        observer.onNext(cppContext)
                    }
                }
                
                override fun onError(error: Throwable) {
                    if (!observer.isDisposed) {
                        observer.onError(error)
                    }
                }
            }
            addObserverToValidProtocol(callback) {
                fetchRecordExceptionObservable(protocolHandle, callback)
            }
        }
    }
    
    /**
     * Each call registers a fresh callback with native rather than reusing one. The returned value
     * is built on the shared subject, so values arrive later, and an error from this call's
     * callback ends only the stream returned by this call.
     */
    fun createRouteDetailsObservable(numChars: Int): Observable<RouteDetails> {
        // A fresh PublishSubject per call carries only this call's error; onNext is never called
        // on it, so it adds no values to the merged stream.
        val errorSubject: PublishSubject<RouteDetails> = PublishSubject.create()
        val routeDetailCallback: CppValueCallback<RouteDetails> = object : CppValueCallback<RouteDetails> {
            override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }
            
            override fun onResponse(routeDetails: RouteDetails) {
                // Because the shared subject is a BehaviorSubject, a stream subscribed after this
                // response still receives the most recent RouteDetails at once.
                routeDetailsSubject.onNext(routeDetails)
            }
        }
        addObserverToValidProtocol(routeDetailCallback) {
            // numChars is not used on the Kotlin side; it is forwarded to native unchanged with
            // the callback.
            fetchViewModel(protocolHandle, routeDetailCallback, numChars)
        }
        // mergeWith ends the merged stream as soon as errorSubject errors, while the shared
        // subject keeps running for streams returned by other calls.
        return routeDetailsSubject.mergeWith(errorSubject)
    }
    
    fun requestRouteDetails(route: NearbyRoute,
                            fallbackPlacemark: Placemark?,
                            centerPlacemark: Placemark,
                            userLocationPlacemark: Placemark?,
                            itinerarySource: RouteDetails.ItinerarySource,
                            isDeeplink: Boolean) {
        // Only a call made while the handle is still zero builds a protocol; once it is set, later
        // calls return without effect and their route and placemarks are ignored.
        if (protocolHandle == 0L) {
            // centerPlacemark is non-null here, but resolveLatLng can still return (0.0, 0.0) when
            // there is no fallback and the user placemark is null or close by.
            val latLng = resolveLatLng(fallbackPlacemark, centerPlacemark, userLocationPlacemark)
            // The route's two references pass through unchanged, and the itinerary source goes to
            // native as its enum ordinal through createProtocolFromLatLng.
            protocolHandle = createProtocolFromLatLng(route._ref, route._recipeRef, latLng, itinerarySource, isDeeplink)
        }
    }
    
    fun requestRouteDetailsForAlert(route: NearbyRoute,
                                    fallbackPlacemark: Placemark?,
                                    centerPlacemark: Placemark,
                                    userLocationPlacemark: Placemark?,
                                    itinerarySource: RouteDetails.ItinerarySource,
                                    isDeeplink: Boolean,
                                    alertRefArray: IntArray?
    ) {
        // Same guard as requestRouteDetails: the alert variant builds a protocol only while
        // protocolHandle is still zero.
        if (protocolHandle == 0L) {
            val latLng = resolveLatLng(fallbackPlacemark, centerPlacemark, userLocationPlacemark)
            // alertRefArray may be null and is forwarded to native as is, without a copy or any
            // check here.
            protocolHandle = createProtocolForAlertFromLatLng(route._ref, route._recipeRef, latLng, itinerarySource, isDeeplink, alertRefArray)
        }
    }
    
    /**
     * pageIndex is forwarded without any range check in this class.
     */
    fun selectPageAsync(pageIndex: Int) {
        executeActionWithValidProtocol { selectPage(protocolHandle, pageIndex) }
    }
    
    /**
     * Unlike the other tap methods, this goes through the block-only form of
     * addObserverToValidProtocol rather than executeActionWithValidProtocol.
     */
    fun tapCancelScheduleItemAsync() {
        addObserverToValidProtocol {
            tapCancelScheduleItemSelection(protocolHandle)
        }
    }
    
    fun tapFavoriteAsync() {
        executeActionWithValidProtocol { tapFavorite(protocolHandle) }
    }
    
    fun tapGOAsync() {
        executeActionWithValidProtocol { tapGO(protocolHandle) }
    }
    
    fun tapSeeFullScheduleAsync() {
        executeActionWithValidProtocol { tapSeeFullSchedule(protocolHandle) }
    }
    
    /**
     * A null item sends nothing; otherwise its fields go to native as separate ints, e.g. an item
     * 5 minutes away with delay 2 and priority 1 sends (handle, 5, 2, 1).
     */
    fun tapTripAsync(scheduleViewItem: ScheduleViewItem?) {
        scheduleViewItem?.let { scheduleItem ->
            executeActionWithValidProtocol {
                tapTrip(protocolHandle, scheduleItem.minutesAway, scheduleItem.delay, scheduleItem.priority)
            }
        }
    }
    
    /**
     * Takes any protocol reference as an argument rather than reading protocolHandle, so the
     * caller picks which protocol to ask.
     */
    external fun getService(protocolRef: Long): NearbyRoute
    
    /**
     * Native override of the base class's cleanup; it receives the protocol reference to release.
     */
    override external fun cleanUp(protocolRef: Long)
    
    private fun createProtocolFromLatLng(routeRef: Long,
                                         routeRecipeRef: Long,
                                         latLng: Pair<Double, Double>,
                                         itinerarySource: RouteDetails.ItinerarySource,
                                         isDeeplink: Boolean): Long {
        // The ordinal follows declaration order in ItinerarySource, so reordering that enum
        // changes the originIndex native receives; first is latitude and second is longitude.
        return createRouteDetailsProtocol(routeRef, routeRecipeRef, latLng.first, latLng.second, itinerarySource.ordinal, isDeeplink)
    }
    
    private fun createProtocolForAlertFromLatLng(routeRef: Long,
                                                 routeRecipeRef: Long,
                                                 latLng: Pair<Double, Double>,
                                                 itinerarySource: RouteDetails.ItinerarySource,
                                                 isDeeplink: Boolean,
                                                 alertRefArray: IntArray?): Long {
        // Same mapping as createProtocolFromLatLng, with alertRefArray added as the last argument
        // and passed through even when null.
        return createRouteDetailsProtocolForAlert(routeRef,
                                                  routeRecipeRef,
                                                  latLng.first,
                                                  latLng.second,
                                                  itinerarySource.ordinal,
                                                  isDeeplink,
                                                  alertRefArray)
    }
    
    /**
     * The returned Long becomes protocolHandle in requestRouteDetails; originIndex is the
     * ItinerarySource ordinal.
     */
    private external fun createRouteDetailsProtocol(routeRef: Long,
                                                    routeRecipeRef: Long,
                                                    latitude: Double,
                                                    longitude: Double,
                                                    originIndex: Int,
                                                    isDeeplink: Boolean): Long
    
    private external fun createRouteDetailsProtocolFromContext(contextRef: Long): Long
    
    /**
     * Each fetch function takes a protocol reference and a callback whose type fixes what the
     * matching create...Observable method emits.
     */
    private external fun fetchPresentRouteDetailsObservable(protocolRef: Long, callback: CppValueCallback<Long?>)
    private external fun fetchPresentConnectingLinesObservable(protocolRef: Long, callback: CppValueCallback<ConnectingLines>)
    private external fun fetchPresentGoObservable(protocolRef: Long, callback: CppValueCallback<TripPlan>)
    /**
     * The open externals can be overridden by a subclass, which then replaces the native call; the
     * private ones cannot.
     */
    open external fun fetchPresentScheduleObservable(protocolRef: Long, callback: CppValueCallback<Long?>)
    open external fun fetchViewModel(protocolRef: Long, viewModelObserver: CppValueCallback<RouteDetails>, numChars: Int)
    private external fun fetchPresentServiceAlertsObservable(protocolRef: Long, callback: CppValueCallback<Long?>)
    private external fun fetchPresentActionSheetObservable(protocolRef: Long, callback: CppValueCallback<Long?>)
    private external fun fetchPresentServiceAlertsSubscription(protocolRef: Long, callback: CppValueCallback<NearbyRoute>)
    open external fun fetchPresentCrowdsourceInfoObservable(protocolRef: Long, callback: CppTwoValueCallback<NearbyRoute, CrowdsourceLiveStats?>)
    open external fun fetchPresentLeaderboardObservable(protocolRef: Long, callback: CppValueCallback<NearbyRoute>)
    private external fun fetchDismissViewObservable(protocolRef: Long, callback: CppEmptyCallback)
    private external fun fetchUnexpectedErrorObservable(protocolRef: Long, callback: CppEmptyCallback)
    private external fun fetchRecordExceptionObservable(protocolRef: Long, callback: CppValueCallback<String>)
    open external fun selectPage(protocolRef: Long, pageIndex: Int)
    
    /**
     * Unlike the route references used by requestRouteDetails, which are Long, the route and
     * direction references here are Int.
     */
    private external fun createRouteDetailsContextFromRouteId(routeRef: Int, selectedDirectionRef: Int, latitude: Double, longitude: Double): Long
    
    // Prefers the fallback placemark; otherwise uses the center placemark when it lies more than 50 away
    // from the user location placemark, else (0, 0).
    private fun resolveLatLng(fallbackPlacemark: Placemark?, centerPlacemark: Placemark?, userLocationPlacemark: Placemark?): Pair<Double, Double> {
        // These defaults stay 0.0 unless a branch below sets them, so (0.0, 0.0) is what native
        // gets when no placemark applies.
        var latitude = 0.0
        var longitude = 0.0
        if (fallbackPlacemark != null) {
            latitude = fallbackPlacemark.latitude
            longitude = fallbackPlacemark.longitude
        } else if (centerPlacemark != null && userLocationPlacemark != null) {
            // With no fallback, a center 120 away from the user gives the center's coordinates,
            // while 30 or exactly 50 keeps (0.0, 0.0); a missing center or user placemark also
            // keeps (0.0, 0.0).
            if (LocationUtils.distanceBetween(centerPlacemark.latLng, userLocationPlacemark.latLng) > 50.0f) {
                latitude = centerPlacemark.latitude
                longitude = centerPlacemark.longitude
            }
        }
        return Pair.create(latitude, longitude)
    }
    
    /**
     * The tap externals take the protocol reference as their only argument, except tapTrip, which
     * also takes the schedule item's three values.
     */
    open external fun tapGO(routeDetailsProtocolRef: Long)
    
    private external fun tapCancelScheduleItemSelection(routeDetailsProtocolRef: Long)
    
    open external fun tapSeeFullSchedule(routeDetailsProtocolRef: Long)
    
    open external fun tapFavorite(routeDetailsProtocolRef: Long)
    
    /**
     * minutesAway, delay and priority come straight from the ScheduleViewItem given to
     * tapTripAsync, with no conversion.
     */
    private external fun tapTrip(routeDetailsProtocolRef: Long, minutesAway: Int, delay: Int, priority: Int)
    
    /**
     * Alert variant of createRouteDetailsProtocol; its returned handle is stored in protocolHandle
     * by requestRouteDetailsForAlert.
     */
    private external fun createRouteDetailsProtocolForAlert(routeRef: Long,
                                                            routeRecipeRef: Long,
                                                            latitude: Double,
                                                            longitude: Double,
                                                            originIndex: Int,
                                                            isDeeplink: Boolean,
                                                            alertRefArray: IntArray?): Long
}
