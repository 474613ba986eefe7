/*
 * Wraps a native alternative trip plans protocol that createProtocolWithContext creates from a
 * context value and that is addressed afterwards by protocolHandle.
 * createAlternativeTripPlansObservable registers a callback that pushes native responses into the
 * shared plansSubject and errors into a per-call subject, then returns the two merged. prepareView
 * passes both display widths to the native side and then asks it to prepare the view.
 */
package com.calvalio.droid.alternative_trip_plan.service

import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.alternative_trip_plan.AlternativeTripPlans
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import io.reactivex.Observable

/**
 * Exposes the native alternative trip plans protocol as an observable stream.
 */
class AlternativeTripPlansBusinessService(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BasicViewModuleProtocolService(scope, dispatcher) {
    /**
     * Every call to createAlternativeTripPlansObservable returns a stream built on this same
     * instance. An error ends only the stream returned by its own call.
     */
    val plansSubject: BehaviorSubject<AlternativeTripPlans> = BehaviorSubject.create()

    override fun createProtocolWithContext(context: Long): Long {
        return createAlternativeTripPlansInteractionProtocol(context)
    }

    /**
     * Because plansSubject is a BehaviorSubject, a subscriber to the returned stream first
     * receives the latest plans already emitted, if any, and then each later response.
     */
    fun createAlternativeTripPlansObservable(): Observable<AlternativeTripPlans> {
        val errorSubject: BehaviorSubject<AlternativeTripPlans> = BehaviorSubject.create()
        val callback = object : CppValueCallback<AlternativeTripPlans> {
            override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }

            override fun onResponse(response: AlternativeTripPlans) {
                plansSubject.onNext(response)
            }
        }

        // The same callback goes to addObserverToValidProtocol and to the native registration,
        // which runs in the lambda with protocolHandle.
        addObserverToValidProtocol(callback) { createAlternativeTripPlansResultObservable(protocolHandle, callback) }
        return plansSubject.mergeWith(errorSubject)
    }

    fun prepareView(minibarDisplayAreaWidth: Int, tripPlansDisplayAreaWidth: Int) {
        executeActionWithValidProtocol {
            // The widths are sent first so the native prepareView call runs after they are set.
            setDisplayAreaWidth(protocolHandle, minibarDisplayAreaWidth, tripPlansDisplayAreaWidth)
            prepareView(protocolHandle)
        }
    }

    private external fun createAlternativeTripPlansInteractionProtocol(
        context: Long,
    ): Long

    external override fun cleanUp(protocolHandle: Long)

    private external fun createAlternativeTripPlansResultObservable(
        protocolHandle: Long,
        observer: CppValueCallback<AlternativeTripPlans>
    )

    private external fun setDisplayAreaWidth(
        protocolHandle: Long,
        minibarDisplayAreaWidth: Int,
        tripPlansDisplayAreaWidth: Int
    )
}
