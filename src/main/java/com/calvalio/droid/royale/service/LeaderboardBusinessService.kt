/*
 * Bridges a native leaderboard protocol to RxJava streams. The base class gets a protocol built
 * from a native context, and each observable registers a native callback against it through
 * addObserverToValidProtocol. Leaderboard results fan out through one shared subject, while
 * navigation events go to a per-subscriber emitter. Page visibility changes are forwarded to
 * native code through execute.
 */
package com.calvalio.droid.royale.service

import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.royale.Leaderboard
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import io.reactivex.Observable

class LeaderboardBusinessService(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) : BasicViewModuleProtocolService(scope, dispatcher) {

    /**
     * Caches the latest leaderboard so late subscribers get it at once; it never receives onError.
     */
    val leaderboardSubject: BehaviorSubject<Leaderboard> = BehaviorSubject.create()

    override fun createProtocolWithContext(context: Long): Long =
        createLeaderboardInteractionProtocol(context)

    override external fun cleanUp(handle: Long)

    /**
     * Every call registers another native callback, but all of them feed results to the one
     * shared leaderboardSubject, so every caller gets the same results.
     */
    fun createLeaderboardObservable(): Observable<Leaderboard> {
        val errorSubject: BehaviorSubject<Leaderboard> = BehaviorSubject.create()
        val valueCallback =  object : CppValueCallback<Leaderboard> {
                // A native error ends only the stream returned by this call.
                override fun onError(error: Throwable) {errorSubject.onError(error); }
                // Null responses are dropped and emit nothing.
                override fun onResponse(value: Leaderboard?) { value?.let { leaderboardSubject.onNext(it) } }
        }

        this.addObserverToValidProtocol(valueCallback) {
            createLeaderboardResultObservable(
                this.protocolHandle,
                valueCallback
            )
        }

        // The merged stream ends only when this call's errorSubject errors; values still come from
        // the shared subject, including any cached one.
        return leaderboardSubject.mergeWith(errorSubject)
    }

    fun createNavigationObservable(): Observable<NavigationEvent> {
        // The lambda runs on each subscription, so every subscriber registers its own native
        // callback.
        return Observable.create { emitter ->
            val twoValueCallback = object : CppTwoValueCallback<String, Long> {
                override fun onResponse(value: String, value2: Long) {
                    // Native code may still call back after disposal; the guard drops those events
                    // and keeps a late error from going to RxJava's global error handler.
                    if (!emitter.isDisposed) {
                        emitter.onNext(NavigationEvent(value, value2))
                    }
                }

                override fun onError(error: Throwable) {
                    if (!emitter.isDisposed)
                        emitter.onError(error)
                }
            }

            this.addObserverToValidProtocol(
                twoValueCallback,
            ) {
                createNavigationEventObservable(
                    this.protocolHandle,
                    twoValueCallback
                )
            }
        }
    }

    fun pageDidAppear(index: Int) {
        this.execute {
            leaderboardPageDidAppearAtIndex(this.protocolHandle, index)
        }
    }

    /**
     * Asks native code to load the page at index before it is shown.
     */
    fun pageWillAppear(index: Int) {
        this.execute {
            loadLeaderboardPageAtIndex(this.protocolHandle, index)
        }
    }

    companion object {
        @JvmStatic private external fun createContext(context: Long, pageIndex: Int): Long

        /**
         * Combines the route's native reference with the page index and returns the native context
         * value.
         */
        fun createContextForRoute(route: NearbyRoute, index: Int): Long {
            return createContext(route._ref, index)
        }
    }

    private external fun createLeaderboardInteractionProtocol(context: Long): Long

private external fun createLeaderboardResultObservable(
    context: Long,
    callback: CppValueCallback<Leaderboard>
)

private external fun createNavigationEventObservable(
        context: Long,
        callback: CppTwoValueCallback<String, Long>)

    private external fun leaderboardPageDidAppearAtIndex(context: Long, index: Int)

    private external fun loadLeaderboardPageAtIndex(context: Long, index: Int)

}
