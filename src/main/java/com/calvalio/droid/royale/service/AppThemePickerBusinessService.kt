/*
 * Bridges a native theme-picker protocol to RxJava. A native interaction protocol is created under
 * a numeric handle, and the theme stream registers a callback with it. That callback pushes each
 * non-null theme into a shared replaying subject. Callers read themes by subscribing to the
 * returned stream, which also fails when that registration reports an error.
 */
package com.calvalio.droid.royale.service

import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.royale.AppTheme
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import io.reactivex.Observable

class AppThemePickerBusinessService(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BasicViewModuleProtocolService(scope, dispatcher) {

    val themeSubject: BehaviorSubject<AppTheme> = BehaviorSubject.create()

    override fun createProtocolWithContext(handle: Long): Long {
        // Builds the protocol from an existing native context handle with an interactions value of
        // 0; initInteractionProtocol does the reverse, passing a 0L handle and a caller-given
        // count.
        return createAppThemePickerInteractionProtocol(handle, 0)
    }

    fun createAppThemeObservable(): Observable<AppTheme> {
        // Receives only onError and never a value, so its sole role is to end this call's merged
        // stream with the native error.
        val errorSubject: BehaviorSubject<AppTheme> = BehaviorSubject.create()
        val callback = object : CppValueCallback<AppTheme> {
            override fun onResponse(theme: AppTheme?) {
                // A null response is dropped, so subscribers keep seeing the last theme the
                // subject replays.
                if (theme != null) {
                    themeSubject.onNext(theme)
                }
            }

            override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }
        }

        addObserverToValidProtocol(callback) {
            createAppThemeResultObservable(protocolHandle, callback)
        }

        // Each call builds a new callback, and every call's stream is built on this one shared
        // subject; an error ends only the stream returned by its own call.
        return themeSubject.mergeWith(errorSubject)
    }

    fun initInteractionProtocol(interactions: Int) {
        // The native protocol is only created once
        if (protocolHandle == 0L) {
            // For example, initInteractionProtocol(3) with no handle yet calls the native side
            // with (0L, 3) and stores the result; a later call with 5 does nothing.
            protocolHandle = createAppThemePickerInteractionProtocol(0L, interactions)
        }
    }

    private external fun createAppThemePickerInteractionProtocol(
        handle: Long,
        interactions: Int,
    ): Long

    private external fun createAppThemeResultObservable(handle: Long, callback: CppValueCallback<AppTheme>)

    override external fun cleanUp(handle: Long)
}
