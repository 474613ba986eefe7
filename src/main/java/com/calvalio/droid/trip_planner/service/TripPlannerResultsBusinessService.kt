/*
 * Streams trip planner results from a native protocol into RxJava and forwards display-width
 * changes to it. Each observeTripPlannerResults call registers a callback through
 * addObserverToValidProtocol. Responses go to the shared resultsSubject while errors go to a
 * per-call subject, and the two are merged into the returned stream. Both prepareViewForWidth and
 * the native registration run through inherited helpers on protocolHandle.
 */
package com.calvalio.droid.trip_planner.service

import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerResults
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

open class TripPlannerResultsBusinessService(scope: CoroutineScope, dispatcher: CoroutineDispatcher = Dispatchers.Default) : BasicViewModuleProtocolService(scope, dispatcher) {
    /**
     * A PublishSubject gives late subscribers no earlier results.
     */
    val resultsSubject: PublishSubject<TripPlannerResults> = PublishSubject.create()

    /**
     * Every call registers another callback, and all of them feed results to the same shared subject.
     * An error ends only the stream returned by its own call.
     */
    fun observeTripPlannerResults(): Observable<TripPlannerResults> {
        // Created fresh for each call, it only ever receives onError, so it adds no values to the
        // merge.
        val errorSubject: PublishSubject<TripPlannerResults> = PublishSubject.create()
        val callback = object : CppValueCallback<TripPlannerResults> {
            override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }

            override fun onResponse(tripPlannerResults: TripPlannerResults) {
                resultsSubject.onNext(tripPlannerResults)
            }
        }

        addObserverToValidProtocol(callback) {
            createTripPlannerResultsObservable(protocolHandle, callback)
        }
        // mergeWith ends the returned stream as soon as errorSubject errors and unsubscribes it
        // from resultsSubject at that point.
        return resultsSubject.mergeWith(errorSubject)
    }

    /**
     * Maps the base class's context handle to a native protocol handle.
     */
    override fun createProtocolWithContext(context: Long): Long {
        return createProtocolFromBasicContext(context)
    }

    fun prepareViewForWidth(displayWidth: Int) {
        executeActionWithValidProtocol {
            // The width is set before prepareView, and both calls run in one action on the same
            // handle.
            setDisplayAreaWidth(protocolHandle, displayWidth)
            prepareView(protocolHandle)
        }
    }

    external override fun cleanUp(protocol: Long)

    private external fun createProtocolFromBasicContext(context: Long): Long

    private external fun setDisplayAreaWidth(protocolHandle: Long, displayWidth: Int)

    private external fun createTripPlannerResultsObservable(protocolHandle: Long, callback: CppValueCallback<TripPlannerResults>)

    enum class PlanningType {
        NOW,
        LEAVE_AT,
        ARRIVE_BY
    }
}
