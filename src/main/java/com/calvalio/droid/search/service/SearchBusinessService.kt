/*
 * Connects a native search module to Kotlin through external functions that take a context
 * reference or the protocol handle. Results come back through callback objects, which are adapted
 * into RxJava streams. Search view models go into the shared searchSubject, while navigation
 * events and context-initializer pairs get a new Observable.create stream for each subscription.
 * Text edits and reloads are run through executeActionWithValidProtocol, and observers are
 * registered through addObserverToValidProtocol, both inherited from the base class. The companion
 * builds new native contexts from enum ordinals and from placemarks serialized with Gson.
 */
package com.calvalio.droid.search.service

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.AnalyticsSource
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.riding.Leg
import com.calvalio.droid.shared.model.cpp.riding.TripPlan
import com.calvalio.droid.shared.model.cpp.search.Search
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import io.reactivex.Observable

class SearchBusinessService(scope: CoroutineScope, dispatcher: CoroutineDispatcher = Dispatchers.Default) : BasicViewModuleProtocolService(scope, dispatcher) {

    /**
     * Every call to searchObservable returns a stream built on this instance, so all callers share
     * its emissions. An error ends only the stream returned by its own call.
     */
    val searchSubject: BehaviorSubject<Search> = BehaviorSubject.create()

    private external fun getSettingsCoordinates(contextRef: Long): DoubleArray

    private external fun editingSearchTextField(contextRef: Long, textfieldIndex: Int, searchTerm: String)

    private external fun reload(contextRef: Long)

    private external fun createContextInitializerObservable(contextRef: Long, callback: CppTwoValueCallback<Long, Long>)

    private external fun createSearchViewModelObservable(contextRef: Long, callback: CppValueCallback<Search>)

    private external fun createNavigationEventObservable(contextRef: Long, callback: CppTwoValueCallback<String, Long>)

    external fun getSettingIdentifier(contextRef: Long): Int

    external fun getTripPlan(contextRef: Long): TripPlan

    external fun getConnectingLinePlacemark(contextRef: Long): Placemark?

    public override external fun cleanUp(contextRef: Long)

    fun searchObservable(): Observable<Search> {
        // Each call gets its own errorSubject, so an error from this call's native registration
        // ends only the stream returned by this call. Values, by contrast, go to the shared
        // searchSubject.
        val errorSubject: BehaviorSubject<Search> = BehaviorSubject.create()
        val callback = object : CppValueCallback<Search> {
            override fun onResponse(search: Search?) {
                // A null response emits nothing and leaves the latest cached Search unchanged.
                if (search != null) {
                    searchSubject.onNext(search)
                }
            }

            override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }
        }

        addObserverToValidProtocol(callback) {
            createSearchViewModelObservable(protocolHandle, callback)
        }

        // Because searchSubject is a BehaviorSubject, a new subscriber first receives the latest
        // Search, even one produced by an earlier call's registration. The merged stream then ends
        // as soon as errorSubject errors.
        return searchSubject.mergeWith(errorSubject)
    }

    fun editSearchText(textfieldIndex: Int, searchTerm: String) {
        executeActionWithValidProtocol {
            editingSearchTextField(protocolHandle, textfieldIndex, searchTerm)
        }
    }

    // The native side returns interleaved latitude/longitude pairs
    fun getSettingsLatLngs(contextRef: Long): Array<LatLng> {
        val coords = getSettingsCoordinates(contextRef)
        // The size is halved with integer division. An odd-length array therefore drops its last
        // value: 5 doubles give 2 LatLngs, built from indices 0 to 3. An empty array gives an
        // empty result.
        return Array(coords.size / 2) { i ->
            LatLng(coords[i * 2], coords[i * 2 + 1])
        }
    }

    fun reloadSearch() {
        executeActionWithValidProtocol {
            reload(protocolHandle)
        }
    }

    override fun createProtocolWithContext(contextRef: Long): Long = createProtocolFromBasicContext(contextRef)

    fun getNavigationEvents(): Observable<NavigationEvent> {
        // The block runs once for each subscription, so every subscriber registers a separate
        // callback with the native side. The isDisposed checks keep a disposed emitter from
        // receiving values or errors.
        return Observable.create { emitter ->
            val callback = object : CppTwoValueCallback<String, Long> {
                override fun onResponse(type: String, contextRef: Long) {
                    if (!emitter.isDisposed) {
                        emitter.onNext(NavigationEvent(type, contextRef))
                    }
                }

                override fun onError(error: Throwable) {
                    if (!emitter.isDisposed) {
                        emitter.onError(error)
                    }
                }
            }

            addObserverToValidProtocol(callback) {
                createNavigationEventObservable(protocolHandle, callback)
            }
        }
    }

    // Emits the search results context and the trip planner results context
    val contextInitializers: Observable<Pair<Long, Long>>
        get() = Observable.create { emitter ->
            val callback = object : CppTwoValueCallback<Long, Long> {
                // Each read of contextInitializers builds a new Observable, and each subscription
                // to it registers its own native callback. The two refs are emitted together as
                // one Pair, in the order the native side passes them.
                override fun onResponse(searchResultsContextRef: Long, tripPlannerResultsContextRef: Long) {
                    if (!emitter.isDisposed) {
                        val pair = Pair(searchResultsContextRef, tripPlannerResultsContextRef)
                        emitter.onNext(pair)
                    }
                }

                override fun onError(error: Throwable) {
                    if (!emitter.isDisposed) {
                        emitter.onError(error)
                    }
                }
            }

            addObserverToValidProtocol {
                createContextInitializerObservable(protocolHandle, callback)
            }
        }

    private external fun createProtocolFromBasicContext(contextRef: Long): Long

    companion object {
        @JvmStatic
        private external fun createContext(contextRef: Long, searchTerm: String?): Long

        @JvmStatic
        private external fun createContextAddFavorite(source: Int, favoriteType: Int): Long

        @JvmStatic
        private external fun createContextFromPlacemark(contextRef: Long, source: Int, sourceTripPlanner: Int, originPlace: String, destinationPlace: String): Long

        @JvmStatic
        private external fun createContextFromRideshare(contextRef: Long): Long

        /**
         * Enums are sent as their ordinals, so the native side depends on the order of the
         * constants. Reordering or inserting a constant changes the int that is sent, for example
         * moving the first constant away from 0.
         */
        fun createFavoriteContextFor(source: AnalyticsSource.Source, favoriteType: Placemark.FavoriteType): Long =
            createContextAddFavorite(source.ordinal, favoriteType.ordinal)

        fun createPlacemarkContextFor(contextRef: Long, source: AnalyticsSource.Source, sourceTripPlanner: AnalyticsSource.TripPlanner, originPlace: Placemark?, destinationPlace: Placemark?): Long {
            // A placemark that is null or fails hasValidCoordinates is sent as an empty string
            // instead of JSON. The destination below follows the same rule.
            val originPlaceSerialized = if (originPlace?.hasValidCoordinates() == true) {
                Gson().toJson(originPlace)
            } else ""
            val destinationPlaceSerialized = if (destinationPlace?.hasValidCoordinates() == true) {
                Gson().toJson(destinationPlace)
            } else ""

            return createContextFromPlacemark(contextRef, source.ordinal, sourceTripPlanner.ordinal, originPlaceSerialized, destinationPlaceSerialized)
        }

        /**
         * Only the leg's _ref is passed to the native side, not the Leg object itself.
         */
        fun createRideshareContextFor(rideshareLeg: Leg): Long =
            createContextFromRideshare(rideshareLeg._ref)

        /**
         * There is no coordinate check here, unlike createPlacemarkContextFor. A null destination
         * is serialized by Gson as the JSON literal null rather than an empty string.
         */
        fun createContextWithPlacemark(contextRef: Long, destinationPlace: Placemark?): Long =
            createContext(contextRef, Gson().toJson(destinationPlace))
    }
}
