/*
 * Bridges a native item-details-sheet protocol to RxJava the same way the account-history service
 * does. createProtocolWithContext builds the protocol from a context ref, and the observable
 * methods register native callbacks through addObserverToValidProtocol using protocolHandle. Sheet
 * results feed a single BehaviorSubject shared by every createItemDetailsSheetObservable call and
 * by ancestorSubject. Navigation events go to a fresh stream for each subscriber. Here the
 * protocol can be created only from a context, and the native side also provides a contact URL for
 * a handle.
 */
package com.calvalio.droid.account_history.service

import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.model.cpp.account_history.ItemDetailsSheet
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService

import io.reactivex.subjects.BehaviorSubject

import io.reactivex.Observable

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ItemDetailsSheetBusinessService(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) : BasicViewModuleProtocolService(scope, dispatcher) {
    override external fun cleanUp(handle: Long)
    override fun createProtocolWithContext(protocolContext: Long): Long {
        return createItemDetailsSheetInteractionProtocol(protocolContext)
    }

    /**
     * Replays the latest sheet to each new subscriber and becomes terminal after onError, so later
     * results are not emitted.
     */
    private val subject: BehaviorSubject<ItemDetailsSheet> = BehaviorSubject.create()

    fun createItemDetailsSheetObservable(): Observable<ItemDetailsSheet> {
        val callback: CppValueCallback<ItemDetailsSheet> =
            object : CppValueCallback<ItemDetailsSheet> {
                override fun onError(error: Throwable) {
                    subject.onError(error)
                }

                override fun onResponse(refundSheet: ItemDetailsSheet) {
                    subject.onNext(refundSheet)
                }
            }
        // protocolHandle is read when the block executes, not when this method is called.
        addObserverToValidProtocol(
            callback
        ) {
            createItemDetailsSheetResultObservable(
                protocolHandle,
                callback
            )
        }
        return subject
    }

    external fun getSharingSystemFeed(handle: Long): SharingSystemFeed

    external fun getMapLayerAction(handle: Long): MapLayerAction

    /**
     * Like the other getters, this takes the handle explicitly rather than reading protocolHandle,
     * so the caller chooses which protocol to query.
     */
    external fun getContactUrl(handle: Long): String

    fun createNavigationObservable(): Observable<NavigationEvent> {
        // Each subscription runs this block and registers its own native navigation callback.
        return Observable.create { emitter ->
            val callback: CppTwoValueCallback<String, Long> =
                object : CppTwoValueCallback<String, Long> {
                    override fun onResponse(type: String, contextRef: Long) {
                        // The isDisposed checks drop events that arrive after this subscriber has
                        // disposed.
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

    val ancestorSubject: BehaviorSubject<ItemDetailsSheet>
        get() = subject

    private external fun createItemDetailsSheetResultObservable(
        handle: Long,
        callback: CppValueCallback<ItemDetailsSheet>
    )

    private external fun createNavigationEventObservable(
        instance: Long,
        callback: CppTwoValueCallback<String, Long>
    )

    /**
     * Takes only a context ref, which is why this service has no sharing-feed path.
     */
    private external fun createItemDetailsSheetInteractionProtocol(contextRef: Long): Long
}
