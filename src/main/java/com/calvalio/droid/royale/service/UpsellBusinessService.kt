/*
 * Connects a native upsell interaction protocol to RxJava streams. A protocol handle is created
 * either through createProtocolWithContext or lazily by startUpsellInteraction, and the other
 * calls pass protocolHandle into native functions. Upsell results arrive on one shared
 * PublishSubject, while each navigation-event subscription registers its own native callback.
 * Purchase and restore outcomes go back to native code as enum ordinals, and a navigation event's
 * timestamp serves as the native context reference.
 */
package com.calvalio.droid.royale.service

import com.calvalio.droid.shared.core.BillingUtilities
import com.calvalio.droid.shared.core.service.CppEmptyCallback
import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.SimpleAlert
import com.calvalio.droid.shared.model.cpp.royale.Upsell
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class UpsellBusinessService(scope: CoroutineScope, dispatcher: CoroutineDispatcher = Dispatchers.Default) : BasicViewModuleProtocolService(scope, dispatcher) {

    /**
     * Native code receives these values by ordinal (Succeed 0, NoSubscription 1, Failed 2,
     * Cancelled 3), so reordering or inserting constants changes the integers it sees.
     */
    enum class RestorePurchaseResult {
        Succeed,
        NoSubscription,
        Failed,
        Cancelled
    }

    /**
     * The subject is hot and shared by every createUpsellObservable call, so a subscriber only
     * sees upsells emitted after it subscribes.
     */
    val upsellSubject: PublishSubject<Upsell> = PublishSubject.create<Upsell>()

    external override fun cleanUp(protocolHandle: Long)

    override fun createProtocolWithContext(contextHandle: Long): Long {
        // Passes the context handle with a zero context and empty strings, whereas
        // startUpsellInteraction passes a zero handle with a real context, label and slogan.
        return createUpsellInteractionProtocol(contextHandle, 0, "", "")
    }

    fun createNavigationEventObservable(): Observable<NavigationEvent> {
        // The native observer is registered inside create, so each subscriber registers its own
        // callback, and events arriving after disposal are dropped.
        return Observable.create { emitter: ObservableEmitter<NavigationEvent> ->
            val callback = object : CppTwoValueCallback<String, Long> {
                override fun onResponse(type: String, cppContext: Long) {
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

            addObserverToValidProtocol(callback) {
                createNavigationEventObservable(protocolHandle, callback)
            }
        }
    }

    fun createUpsellObservable(): Observable<Upsell> {
        // A new error subject is made per call, and the native observer is registered at call time
        // rather than on subscription.
        val errorSubject: PublishSubject<Upsell> = PublishSubject.create<Upsell>()
        val callback: CppValueCallback<Upsell> = object : CppValueCallback<Upsell> {
            override fun onResponse(upsell: Upsell) {
                upsellSubject.onNext(upsell)
            }

            override fun onError(error: Throwable) {
                // An error ends only the stream returned by this call, not the shared subject.
                errorSubject.onError(error)
            }
        }
        addObserverToValidProtocol(callback) {
            createUpsellResultObservable(protocolHandle, callback)
        }
        // Every call returns a stream built on the same subject.
        return upsellSubject.mergeWith(errorSubject)
    }

    fun startUpsellInteraction(context: Int, label: String, slogan: String) {
        // The native protocol is only created once
        if (protocolHandle == 0L) {
            // The label and slogan fill the native id and source parameters.
            protocolHandle = createUpsellInteractionProtocol(0, context, label, slogan)
        }
    }

    /**
     * The navigation event's timestamp is passed as the native context handle, and the billing
     * result as its ordinal.
     */
    fun didCompleteBuyRoyaleSubscription(result: BillingUtilities.BuyCompletionResult, navigationEvent: NavigationEvent): Completable {
        return Completable.create { emitter: CompletableEmitter ->
            val callback = object : CppEmptyCallback {
                override fun onResponse() {
                    if (!emitter.isDisposed) {
                        emitter.onComplete()
                    }
                }

                // A null error is ignored, so the Completable then neither completes nor fails.
                override fun onError(error: Throwable?) {
                    if (!emitter.isDisposed && error != null) {
                        emitter.onError(error)
                    }
                }
            }

            executeActionWithValidProtocol(callback) {
                didCompleteBuyRoyaleSubscription(protocolHandle, result.ordinal, navigationEvent.timestamp, callback)
            }
        }
    }

    fun didRestorePurchases(restorePurchaseResult: RestorePurchaseResult) {
        // Fire-and-forget, so no outcome is reported back; for example, Cancelled is sent as 3.
        execute {
            didRestorePurchases(restorePurchaseResult.ordinal, protocolHandle)
        }
    }

    fun getNavigationAlert(navigationEvent: NavigationEvent): SimpleAlert? {
        // Looks up the alert by the event's timestamp, the same value sent as the context handle
        // in didCompleteBuyRoyaleSubscription.
        return getAlert(navigationEvent.timestamp)
    }

    external fun getProductIdFromContext(contextHandle: Long): String

    external fun getWebPageUrlFromContext(contextHandle: Long): String

    private external fun createUpsellInteractionProtocol(contextHandle: Long, context: Int, id: String, source: String): Long

    private external fun createUpsellResultObservable(protocolHandle: Long, callback: CppValueCallback<Upsell>)

    private external fun createNavigationEventObservable(protocolHandle: Long, callback: CppTwoValueCallback<String, Long>)

    private external fun didCompleteBuyRoyaleSubscription(protocolHandle: Long, result: Int, contextHandle: Long, callback: CppEmptyCallback)

    private external fun didRestorePurchases(result: Int, protocolHandle: Long)

    private external fun getAlert(contextRef: Long): SimpleAlert
}
