package com.calvalio.droid.trip_planner_time_picker.service

import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.trip_planner_time_picker.TripPlannerTimePicker
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.ObservableEmitter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import io.reactivex.Observable
import java.util.Date

class TripPlannerTimePickerBusinessService constructor(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) : BasicViewModuleProtocolService(scope, dispatcher) {

    override fun createProtocolWithContext(contextHandle: Long) =
        createTripPlannerTimePickerInteractionProtocol(contextHandle)

    /**
     * Each subscription registers its own callback, and every value the native side reports is
     * emitted.
     */
    fun createTripPlannerTimePickerObservable(): Observable<TripPlannerTimePicker> {
        return Observable.create { emitter: ObservableEmitter<TripPlannerTimePicker> ->
            val callback = object : CppValueCallback<TripPlannerTimePicker> {
                override fun onResponse(accountHistory: TripPlannerTimePicker) {
                    // Native callbacks can arrive after unsubscribe. The isDisposed check drops
                    // them instead of pushing into a disposed emitter.
                    if (!emitter.isDisposed) {
                        emitter.onNext(accountHistory)
                    }
                }

                override fun onError(error: Throwable) {
                    // On a disposed emitter, an onError would go to RxJava's global error handler.
                    // The check skips that.
                    if (!emitter.isDisposed) {
                        emitter.onError(error)
                    }
                }
            }
            addObserverToValidProtocol(callback) {
                createTripPlannerTimePickerResultObservable(
                    protocolHandle,
                    callback
                )
            }
        }
    }

    /**
     * The sub-second part is truncated. For example, 1_700_000_123_456 ms becomes 1_700_000_123 s.
     */
    fun setDate(date: Date) {
        executeActionWithValidProtocol {
            // Seconds since the epoch
            setDate(protocolHandle, date.time / 1000L)
        }
    }

    private external fun createTripPlannerTimePickerInteractionProtocol(contextHandle: Long): Long
    override external fun cleanUp(protocolHandle: Long)
    private external fun createTripPlannerTimePickerResultObservable(
        protocolHandle: Long,
        callback: CppValueCallback<TripPlannerTimePicker>
    )

    private external fun setDate(protocolHandle: Long, timestamp: Long)
}
