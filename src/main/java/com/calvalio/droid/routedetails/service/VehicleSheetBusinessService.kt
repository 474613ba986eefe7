/*
 * Connects a native vehicle-sheet protocol to RxJava streams. startInteraction creates the native
 * protocol handle from the vehicle location and route refs. createVehicleSheetObservable registers
 * a native callback for that handle, which pushes sheets into a shared BehaviorSubject.
 * observeNavigationEvents wraps a native event source per subscription. Both read protocolHandle,
 * so call startInteraction first.
 */
package com.calvalio.droid.routedetails.service

import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.VehicleLocation
import com.calvalio.droid.shared.model.cpp.VehicleSheet
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.ObservableEmitter
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import io.reactivex.Observable

class VehicleSheetBusinessService(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BasicViewModuleProtocolService(scope, dispatcher) {
    /**
     * A BehaviorSubject replays the latest sheet to each new subscriber. Once an error reaches it,
     * the stream is terminated for every current and later subscriber.
     */
    val vehicleSheetSubject: BehaviorSubject<VehicleSheet> = BehaviorSubject.create()

    /**
     * Holds the handle the sheet callback was last registered for. 0L means no callback has been
     * registered yet.
     */
    private var vehicleSheetCallbackProtocol: Long = 0L

    external override fun cleanUp(service: Long)

    private external fun createVehicleSheetInteractionProtocol(vehicleLocationRef: Long, routeRef: Long, recipeRef: Long): Long

    private external fun createVehicleSheetResultObservable(
        protocol: Long,
        callback: CppValueCallback<VehicleSheet?>?,
    )

    private external fun createNavigationEventObservable(
        protocol: Long,
        callback: CppTwoValueCallback<String, Long>?,
    )

    override fun createProtocolWithContext(userContext: Long): Long {
        return 0L
    }

    fun createVehicleSheetObservable(): Observable<VehicleSheet> {
        executeActionWithValidProtocol {
            // Returns early when the handle is unchanged, so repeated calls don't register a
            // second native callback. A different handle gets a new registration.
            if (vehicleSheetCallbackProtocol == protocolHandle) return@executeActionWithValidProtocol
            vehicleSheetCallbackProtocol = protocolHandle
            createVehicleSheetResultObservable(
                protocol = protocolHandle,
                callback = object : CppValueCallback<VehicleSheet?> {
                    override fun onError(error: Throwable) {
                        // After this error the subject is terminated, so any sheets that arrive
                        // later are dropped.
                        vehicleSheetSubject.onError(error)
                    }

                    override fun onResponse(sheet: VehicleSheet?) {
                        // Null sheets are skipped because RxJava 2 subjects reject null values.
                        sheet?.let { vehicleSheetSubject.onNext(it) }
                    }
                },
            )
        }
        // The same subject is returned every time, and one native callback per protocol feeds it.
        return vehicleSheetSubject
    }

    fun observeNavigationEvents(): Observable<NavigationEvent> {
        // The native observable is created on each subscription and uses protocolHandle as it is
        // then, so subscribe after startInteraction.
        return Observable.create { emitter: ObservableEmitter<NavigationEvent> ->
            createNavigationEventObservable(
                protocolHandle,
                object : CppTwoValueCallback<String, Long> {
                    override fun onResponse(type: String, contextRef: Long) {
                        // Skips delivery once the subscriber has disposed, so callbacks that
                        // arrive after unsubscribing emit nothing.
                        if (!emitter.isDisposed) {
                            emitter.onNext(NavigationEvent(type, contextRef))
                        }
                    }

                    override fun onError(error: Throwable) {
                        if (!emitter.isDisposed) {
                            emitter.onError(error)
                        }
                    }
                },
            )
        }
    }

    // The native protocol is created only once per service.
    fun startInteraction(vehicleLocation: VehicleLocation, route: NearbyRoute) {
        // The zero check makes later calls with a different location or route do nothing. For
        // example, startInteraction(A, r1) followed by startInteraction(B, r2) keeps the handle
        // built from A and r1.
        if (protocolHandle == 0L) {
            protocolHandle = createVehicleSheetInteractionProtocol(
                vehicleLocation._ref,
                route._ref,
                route._recipeRef,
            )
        }
    }
}
