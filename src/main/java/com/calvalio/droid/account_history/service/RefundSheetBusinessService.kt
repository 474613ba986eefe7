/*
 * Bridges a native refund sheet interaction protocol to RxJava streams through JNI external
 * functions, building on the base service's protocolHandle. The base class obtains the native
 * protocol through createProtocolWithContext, and each stream hands its registration block and
 * callback to addObserverToValidProtocol. Navigation events come out as NavigationEvent values,
 * and refund sheet results are cached in a shared BehaviorSubject.
 */
package com.calvalio.droid.account_history.service

import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.account_history.RefundSheet
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class RefundSheetBusinessService(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BasicViewModuleProtocolService(scope, dispatcher) {
    private external fun createNavigationEventObservable(
        protocolHandle: Long,
        callback: CppTwoValueCallback<String, Long>,
    )

    private external fun createRefundSheetInteractionProtocol(protocolHandle: Long): Long

    private external fun createRefundSheetResultObservable(
        protocolHandle: Long,
        callback: CppValueCallback<RefundSheet>,
    )

    /**
     * Returns the native protocol handle built from the given context handle, as the base class
     * expects.
     */
    override fun createProtocolWithContext(protocolHandle: Long): Long {
        return createRefundSheetInteractionProtocol(protocolHandle)
    }

    external override fun cleanUp(protocolHandle: Long)

    external fun getRefundPolicyUrl(protocolHandle: Long): String

    fun createNavigationObservable(): Observable<NavigationEvent> =
        Observable.create { emitter ->
            val callback = object : CppTwoValueCallback<String, Long> {
                // Pairs the native type string with its context reference to form one
                // NavigationEvent.
                override fun onResponse(type: String, contextRef: Long) {
                    // Skips emitting once the subscriber has disposed, so late native callbacks
                    // are dropped.
                    if (!emitter.isDisposed) emitter.onNext(NavigationEvent(type, contextRef))
                }

                override fun onError(error: Throwable) {
                    if (!emitter.isDisposed) emitter.onError(error)
                }
            }
            // Because this runs inside Observable.create, each new subscription registers its own
            // native callback.
            addObserverToValidProtocol(callback) {
                createNavigationEventObservable(protocolHandle, callback)
            }
        }

    /**
     * Holds the latest RefundSheet, so a late subscriber gets the last result at once.
     */
    val refundSheetSubject: BehaviorSubject<RefundSheet> = BehaviorSubject.create()

    /**
     * Every call registers one more native callback, and all of them feed results to the same
     * shared refundSheetSubject. An error ends only the stream returned by its own call.
     */
    fun createRefundSheetObservable(): Observable<RefundSheet> {
        // errorSubject never emits values and only carries this call's error into the merged
        // stream.
        val errorSubject: BehaviorSubject<RefundSheet> = BehaviorSubject.create()
        val callback = object : CppValueCallback<RefundSheet> {
            override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }

            override fun onResponse(refundSheet: RefundSheet) {
                refundSheetSubject.onNext(refundSheet)
            }
        }
        addObserverToValidProtocol(callback) {
            createRefundSheetResultObservable(protocolHandle, callback)
        }
        // The merged stream emits the shared sheets and terminates when errorSubject errors.
        return refundSheetSubject.mergeWith(errorSubject)
    }
}
