/*
 * Bridges a native account-history protocol, addressed by the Long protocolHandle, to RxJava
 * streams. The protocol is created through createProtocolWithContext or through attachSharingFeed.
 * The observable methods then register native callbacks through addObserverToValidProtocol.
 * Account-history results go into one shared BehaviorSubject, which every
 * createAccountHistoryObservable call returns and ancestorSubject exposes. Navigation events go to
 * a separate emitter-backed stream for each subscriber.
 */
package com.calvalio.droid.account_history.service

import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistory
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService

import io.reactivex.subjects.BehaviorSubject

import io.reactivex.Observable

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Forwards results from the native account-history protocol into Rx streams. protocolHandle stays 0
 * until it is created either from a context or from a sharing feed.
 */
class AccountHistoryBusinessService(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) : BasicViewModuleProtocolService(scope, dispatcher) {
    override external fun cleanUp(handle: Long)
    override fun createProtocolWithContext(protocolContext: Long): Long {
        // Passes 0 as the sharing protocol, the mirror of attachSharingFeed, which passes 0 as the
        // context instead.
        return createAccountHistoryInteractionProtocol(protocolContext, 0L)
    }

    /**
     * A BehaviorSubject replays the latest AccountHistory to each new subscriber. After onError it
     * terminates, so later onResponse values are no longer emitted.
     */
    private val subject: BehaviorSubject<AccountHistory> = BehaviorSubject.create()

    fun createAccountHistoryObservable(): Observable<AccountHistory> {
        val callback: CppValueCallback<AccountHistory> = object : CppValueCallback<AccountHistory> {
            override fun onError(error: Throwable) {
                subject.onError(error)
            }

            override fun onResponse(accountHistory: AccountHistory) {
                subject.onNext(accountHistory)
            }
        }
        // The block reads protocolHandle when it runs, so the native registration targets whatever
        // handle is current at that moment.
        addObserverToValidProtocol(
            callback
        ) {
            createAccountHistoryResultObservable(
                protocolHandle,
                callback
            )
        }
        return subject
    }

    // Creates the native protocol from the feed only when none exists yet
    fun attachSharingFeed(sharingSystemFeed: SharingSystemFeed) {
        if (protocolHandle == 0L) {
            // Example: a service already built from a context keeps that protocol and ignores the
            // feed, while a fresh service with handle 0 builds one from context 0 and the feed's
            // ref.
            protocolHandle = createAccountHistoryInteractionProtocol(0, sharingSystemFeed.ref)
        }
    }

    external fun getSharingSystemFeed(handle: Long): SharingSystemFeed

    external fun getMapLayerAction(handle: Long): MapLayerAction

    fun createNavigationObservable(): Observable<NavigationEvent> {
        // Observable.create runs this block once per subscriber, so each subscription registers
        // its own native callback.
        return Observable.create { emitter ->
            val callback: CppTwoValueCallback<String, Long> =
                object : CppTwoValueCallback<String, Long> {
                    override fun onResponse(type: String, contextRef: Long) {
                        // Events that arrive after this subscriber has disposed are dropped rather
                        // than sent to a dead emitter.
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
            addObserverToValidProtocol(
                callback
            ) {
                createNavigationEventObservable(
                    protocolHandle,
                    callback
                )
            }
        }
    }

    /**
     * Returns the same subject instance, so anything pushed through it also reaches subscribers of
     * createAccountHistoryObservable.
     */
    val ancestorSubject: BehaviorSubject<AccountHistory>
        get() = subject

    private external fun createAccountHistoryResultObservable(
        handle: Long,
        callback: CppValueCallback<AccountHistory>
    )

    private external fun createNavigationEventObservable(
        instance: Long,
        callback: CppTwoValueCallback<String, Long>
    )

    /**
     * Accepts either a context ref or a sharing-protocol ref; the callers in this class pass 0 for
     * whichever one they do not use.
     */
    private external fun createAccountHistoryInteractionProtocol(
        contextRef: Long,
        sharingProtocol: Long
    ): Long
}
