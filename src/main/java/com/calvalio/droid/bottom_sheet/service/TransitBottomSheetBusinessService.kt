/*
 * Wraps a native action sheet protocol created from a context value. It fetches the ActionSheet
 * through a callback and sends user actions back by handle. createActionSheetObservable feeds
 * responses into the shared actionSheetSubject and errors into a per-call subject, and returns the
 * two merged. tapAction forwards a Long action value, and both calls run through
 * executeActionWithValidProtocol.
 */
package com.calvalio.droid.bottom_sheet.service

import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.ActionSheet
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import io.reactivex.Observable

/**
 * Exposes the native action sheet protocol as an observable stream and forwards user taps to it.
 */
class TransitBottomSheetBusinessService(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BasicViewModuleProtocolService(scope, dispatcher) {
    /**
     * createActionSheetObservable returns a stream built on this same instance on every call. An
     * error ends only the stream returned by its own call.
     */
    val actionSheetSubject: BehaviorSubject<ActionSheet> = BehaviorSubject.create()

    override fun createProtocolWithContext(context: Long): Long {
        return createActionSheetProtocolFromContext(context)
    }

    fun createActionSheetObservable(): Observable<ActionSheet> {
        val errorSubject: BehaviorSubject<ActionSheet> = BehaviorSubject.create()
        val callback = object : CppValueCallback<ActionSheet> {
            override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }

            override fun onResponse(response: ActionSheet) {
                actionSheetSubject.onNext(response)
            }
        }

        executeActionWithValidProtocol { fetchViewModel(protocolHandle, callback) }
        // A subscriber gets the latest ActionSheet held by actionSheetSubject at once, then each
        // later response.
        return actionSheetSubject.mergeWith(errorSubject)
    }

    fun tapAction(userAction: Long) {
        // Inside the lambda, the two-argument call resolves to the private external tapAction, not
        // back to this method, so there is no recursion.
        executeActionWithValidProtocol { tapAction(protocolHandle, userAction) }
    }

    private external fun createActionSheetProtocolFromContext(context: Long): Long

    private external fun fetchViewModel(
        protocolHandle: Long,
        observer: CppValueCallback<ActionSheet>
    )

    private external fun tapAction(protocolHandle: Long, userAction: Long)

    external override fun cleanUp(protocolHandle: Long)
}
