/*
 * Turns schedule screen actions and native callbacks into RxJava streams and one-way native calls.
 * startScheduleForRoute or createProtocolWithContext produces the handle, and each later call
 * passes whatever protocolHandle holds when it runs. Each stream builds a callback object,
 * registers it through addObserverToValidProtocol and hands it to a native registration method,
 * which then pushes results into an emitter or subject. Schedules flow through the shared
 * scheduleSubject, so all schedule subscribers see the same latest value.
 */
package com.calvalio.droid.schedule.service

import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.schedule.Schedule
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService

import io.reactivex.ObservableEmitter
import io.reactivex.subjects.BehaviorSubject

import io.reactivex.Observable

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Bridges the schedule screen to a native interaction protocol. Every action passes the current
 * `protocolHandle` handle to a native method, wrapped in a valid-protocol helper.
 */
open class ScheduleBusinessService(scope: CoroutineScope, dispatcher: CoroutineDispatcher = Dispatchers.Default) :
    BasicViewModuleProtocolService(scope, dispatcher) {
    /**
     * Holds the latest Schedule and replays it to new subscribers. All
     * createScheduleViewObservable calls feed this one subject, and this class never completes it.
     */
    val scheduleSubject: BehaviorSubject<Schedule> = BehaviorSubject.create()


    /**
     * Observable.create defers the work, so each subscription registers its own native callback
     * and nothing is registered before someone subscribes.
     */
    fun createPresentSetDestinationObservable(): Observable<Long> {
        return Observable.create { emitter -> bindSetDestinationEmitter(emitter) }
    }

    private fun bindSetDestinationEmitter(emitter: ObservableEmitter<Long>) {
        val onResponse = object : CppValueCallback<Long?> {
            override fun onResponse(setDestinationContextRef: Long?) {
                // A missing context from the native side is reported as an error
                setDestinationContextRef?.let { emitter.onNext(it) } ?: run {
                    // tryOnError does nothing if the emitter is already disposed, instead of
                    // sending the error to the global RxJava error handler.
                    emitter.tryOnError(Throwable("set destinationContext is null"))
                }
            }

            override fun onError(error: Throwable) {
                emitter.tryOnError(error)
            }
        }
        addObserverToValidProtocol(onResponse) {
            // The same callback instance goes to both addObserverToValidProtocol and the native
            // subscription.
            subscribeToPresentSetDestinationObservable(protocolHandle, onResponse)
        }
    }

    fun createNavigationEventObservable(): Observable<NavigationEvent> {
        return Observable.create { emitter -> bindNavigationEventEmitter(emitter) }
    }

    private fun bindNavigationEventEmitter(emitter: ObservableEmitter<NavigationEvent>) {
        val onResponse = object : CppTwoValueCallback<String, Long> {
            override fun onResponse(type: String, cppContext: Long) {
                // Calling onError on a disposed emitter would route the error to RxJavaPlugins, so
                // both callbacks check disposal first.
                if (!emitter.isDisposed) {
                    emitter.onNext(NavigationEvent(type, cppContext))
                }
            }

            override fun onError(error: Throwable) {
                if (!emitter.isDisposed) {
                    emitter.onError(error)
                }
            }
        }

        addObserverToValidProtocol(onResponse) {
            // Resolves to the external overload because of its handle and callback parameters, not
            // to the public no-argument method.
            createNavigationEventObservable(protocolHandle, onResponse)
        }
    }

    fun startScheduleForRoute(route: NearbyRoute?) {
        // A null route leaves protocolHandle unchanged.
        route?.let {
            protocolHandle = createScheduleInteractionProtocol(it._ref, it._recipeRef)
        }
    }

    /**
     * Native results are pushed into scheduleSubject rather than a per-call emitter. An error ends
     * only the stream returned by its own call.
     */
    fun createScheduleViewObservable(): Observable<Schedule> {
        // A separate subject is created for each call and receives only errors. Merging it means a
        // failure ends this merged stream while scheduleSubject stays usable for other callers.
        val errorSubject: BehaviorSubject<Schedule> = BehaviorSubject.create()
        val onResponse = object : CppValueCallback<Schedule> {
            override fun onResponse(response: Schedule) {
                scheduleSubject.onNext(response)
            }

            override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }
        }
        // Unlike the other streams, the fetch is registered when this method is called, not when
        // the result is subscribed to.
        addObserverToValidProtocol(onResponse) {
            fetchViewModel(protocolHandle, onResponse)
        }
        // The merged stream never completes normally, because scheduleSubject is never completed.
        // It ends only through errorSubject.
        return scheduleSubject.mergeWith(errorSubject)
    }

    fun tapScheduleItem(item: ScheduleViewItem?) {
        // A null item sends nothing. Otherwise its minutesAway, delay and priority go to the
        // native method in that order.
        item?.let {
            executeActionWithValidProtocol {
                tapScheduleItem(
                    protocolHandle,
                    it.minutesAway,
                    it.delay,
                    it.priority
                )
            }
        }
    }

    fun paywallCellWasShown() {
        executeActionWithValidProtocol {
            paywallCellWasShown(protocolHandle)
        }
    }

    fun selectPage(page: Int) {
        executeActionWithValidProtocol {
            selectPage(protocolHandle, page)
        }
    }

    fun tapSetDestinationButton() {
        executeActionWithValidProtocol {
            tapSetDestinationButton(protocolHandle)
        }
    }

    fun tapClearDestinationButton() {
        executeActionWithValidProtocol {
            tapClearDestinationButton(protocolHandle)
        }
    }


    /**
     * startScheduleForRoute uses this overload with a route's ref and recipe ref. The
     * single-argument overload below serves createProtocolWithContext.
     */
    open external fun createScheduleInteractionProtocol(ref: Long, recipeRef: Long): Long

    open external fun createScheduleInteractionProtocol(ref: Long): Long

    override fun createProtocolWithContext(context: Long): Long {
        return createScheduleInteractionProtocol(context)
    }

    /**
     * Releases the native protocol for the given handle.
     */
    override external fun cleanUp(protocolHandle: Long)

    open external fun paywallCellWasShown(protocolHandle: Long)

    open external fun selectPage(protocolHandle: Long, pageIndex: Int)

    open external fun tapClearDestinationButton(protocolHandle: Long)

    open external fun tapSetDestinationButton(protocolHandle: Long)

    open external fun tapScheduleItem(
        protocolHandle: Long,
        minutesAway: Int,
        delay: Int,
        priority: Int
    )

    /**
     * The native side answers by calling onResponse or onError on the given callback.
     */
    open external fun fetchViewModel(protocolHandle: Long, onResponse: CppValueCallback<Schedule>)

    open external fun createNavigationEventObservable(
        protocolHandle: Long,
        onResponse: CppTwoValueCallback<String, Long>
    )

    open external fun subscribeToPresentSetDestinationObservable(
        protocolHandle: Long,
        onResponse: CppValueCallback<Long?>
    )

}
