/*
 * Bridges a native interstitial-upsell protocol into RxJava streams. Each public method passes a
 * callback object to a native function through the base class's protocol helpers. It then turns
 * that callback's responses into an Observable or a Completable. Upsell results go to one
 * BehaviorSubject shared by all callers, navigation events go to a stream per subscription, and a
 * finished purchase is reported back to native code as a Completable.
 */
package com.calvalio.droid.royale.service

import com.calvalio.droid.shared.core.BillingUtilities
import com.calvalio.droid.shared.core.service.CppEmptyCallback
import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.royale.InterstitialUpsell
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class InterstitialUpsellBusinessService(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BasicViewModuleProtocolService(scope, dispatcher) {
    /**
     * Because this is a BehaviorSubject, a new subscriber first receives the latest upsell already
     * emitted, if there is one.
     */
    val resultSubject: BehaviorSubject<InterstitialUpsell> = BehaviorSubject.create()
    override fun createProtocolWithContext(context: Long) = createInterstitialUpsellInteractionProtocol(context)

    fun createInterstitialUpsellObservable(): Observable<InterstitialUpsell> {
        val errorSubject: BehaviorSubject<InterstitialUpsell> = BehaviorSubject.create()
        val callback = object : CppValueCallback<InterstitialUpsell> {
            override fun onError(error: Throwable) = errorSubject.onError(error)

            override fun onResponse(interstitialUpsell: InterstitialUpsell) {
                resultSubject.onNext(interstitialUpsell)
            }
        }
        // The native registration is requested when this method is called, not when the returned
        // stream is subscribed. createNavigationEventObservable works the other way and registers
        // on each subscription.
        addObserverToValidProtocol(callback) {
            createInterstitialUpsellResultObservable(protocolHandle, callback)
        }
        // Each call hands the native side a new callback, and all of them feed results to the one
        // resultSubject shared by every caller. An error ends only this call's stream.
        return resultSubject.mergeWith(errorSubject)
    }

    /**
     * Observable.create runs its block once for each subscriber, so every subscription registers
     * its own native callback and gets its own events.
     */
    fun createNavigationEventObservable(): Observable<NavigationEvent> =
        Observable.create<NavigationEvent> { emitter ->
            val callback = object : CppTwoValueCallback<String, Long> {
                override fun onResponse(
                    type: String,
                    cppContext: Long,
                ) {
                    // Callbacks that arrive after the subscriber has disposed are dropped rather
                    // than emitted.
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

    fun didCompleteBuyRoyaleSubscription(
        result: BillingUtilities.BuyCompletionResult,
        navigationEvent: NavigationEvent,
    ): Completable = Completable.create { emitter ->
        val callback =
            object : CppEmptyCallback {
                override fun onResponse() {
                    if (!emitter.isDisposed) {
                        emitter.onComplete()
                    }
                }

                override fun onError(error: Throwable?) {
                    // A null error is ignored, so the Completable then neither completes nor fails
                    // from this callback.
                    if (!emitter.isDisposed && error != null) {
                        emitter.onError(error)
                    }
                }
            }
        executeActionWithValidProtocol(callback) {
            // result.ordinal sends the enum's position as an Int, so reordering the
            // BuyCompletionResult constants changes the value native code receives.
            // navigationEvent.timestamp fills the native parameter named navigationType.
            didCompleteBuyRoyaleSubscription(protocolHandle, result.ordinal, navigationEvent.timestamp, callback)
        }
    }

    /**
     * Takes a raw context value, not the protocol handle used by the private native methods below.
     */
    external fun getProductIdFromContext(context: Long): String

    override external fun cleanUp(handle: Long)

    private external fun createInterstitialUpsellInteractionProtocol(context: Long): Long

    private external fun createInterstitialUpsellResultObservable(
        handle: Long,
        callback: CppValueCallback<InterstitialUpsell>,
    )

    private external fun createNavigationEventObservable(
        handle: Long,
        callback: CppTwoValueCallback<String, Long>,
    )

    private external fun didCompleteBuyRoyaleSubscription(
        handle: Long,
        result: Int,
        navigationType: Long,
        callback: CppEmptyCallback,
    )
}
