/*
 * Bridges a native avatar-picker protocol to RxJava and forwards user input to it. Colors, emojis
 * and the general picker state each come from a native callback registered against protocolHandle.
 * Each is pushed into a shared replaying subject, merged per call with a private subject that only
 * carries that registration's error. Navigation events instead flow through a fresh emitter per
 * subscription, and each event can be turned into an alert through a synchronous native call.
 * Search text and usernames go to the native side through execute.
 */
package com.calvalio.droid.royale.service

import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.SimpleAlert
import com.calvalio.droid.shared.model.cpp.royale.AvatarPicker
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerColors
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerEmojis
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.ObservableEmitter
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import io.reactivex.Observable

class AvatarPickerBusinessService(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BasicViewModuleProtocolService(scope, dispatcher) {

    val colorsSubject: BehaviorSubject<AvatarPickerColors> = BehaviorSubject.create()
    val emojisSubject: BehaviorSubject<AvatarPickerEmojis> = BehaviorSubject.create()
    val pickerSubject: BehaviorSubject<AvatarPicker> = BehaviorSubject.create()

    fun search(searchTerm: String) {
        // The lambda reads protocolHandle when it runs, not when search is called, so a handle set
        // in between is the one used; updateUsername behaves the same.
        execute {
            search(protocolHandle, searchTerm)
        }
    }

    fun updateUsername(username: String) {
        execute {
            updateUsername(protocolHandle, username)
        }
    }

    fun getAlertForEvent(navigationEvent: NavigationEvent): SimpleAlert {
        // Blocking native call on the caller's thread; the event's timestamp is passed as the
        // native contextRef argument.
        return getAlert(navigationEvent.timestamp)
    }

    companion object {
        /**
         * Gets the service as an explicit argument and registers one native two-value callback per
         * emitter, mapping each (type, contextRef) pair into a NavigationEvent.
         */
        private fun subscribeNavigationEvents(
            service: AvatarPickerBusinessService,
            emitter: ObservableEmitter<NavigationEvent>,
        ) {
            val callback = object : CppTwoValueCallback<String, Long> {
                override fun onResponse(type: String, contextRef: Long) {
                    // Events and errors that arrive after the subscriber has disposed are dropped
                    // rather than sent to a closed emitter.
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

            service.addObserverToValidProtocol(callback) {
                service.createNavigationEventObservable(service.protocolHandle, callback)
            }
        }
    }

    override fun createProtocolWithContext(handle: Long): Long {
        // Builds the protocol from a native context handle with an interactions value of 0, the
        // opposite split from initInteractionProtocol.
        return createAvatarPickerInteractionProtocol(handle, 0)
    }

    fun createAvatarPickerColorsObservable(): Observable<AvatarPickerColors> {
        // Gets only the error and never a value, so it ends just this call's merged stream while
        // colorsSubject keeps its last value for other streams.
        val errorSubject: BehaviorSubject<AvatarPickerColors> = BehaviorSubject.create()
        val callback = object : CppValueCallback<AvatarPickerColors> {
            override fun onResponse(colors: AvatarPickerColors?) {
                // Null results are skipped, leaving the replayed colors unchanged; the emojis
                // callback does the same.
                if (colors != null) {
                    colorsSubject.onNext(colors)
                }
            }

            override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }
        }

        addObserverToValidProtocol(callback) {
            createAvatarPickerColorsResultObservable(protocolHandle, callback)
        }

        return colorsSubject.mergeWith(errorSubject)
    }

    fun createAvatarPickerEmojisObservable(): Observable<AvatarPickerEmojis> {
        val errorSubject: BehaviorSubject<AvatarPickerEmojis> = BehaviorSubject.create()
        val callback = object : CppValueCallback<AvatarPickerEmojis> {
            override fun onResponse(emojis: AvatarPickerEmojis?) {
                if (emojis != null) {
                    emojisSubject.onNext(emojis)
                }
            }

            override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }
        }

        addObserverToValidProtocol(callback) {
            createAvatarPickerEmojisResultObservable(protocolHandle, callback)
        }

        return emojisSubject.mergeWith(errorSubject)
    }

    fun createAvatarPickerGeneralResultObservable(): Observable<AvatarPicker> {
        val errorSubject: BehaviorSubject<AvatarPicker> = BehaviorSubject.create()
        val callback = object : CppValueCallback<AvatarPicker> {
            // Unlike the colors and emojis callbacks there is no null check; every response goes
            // straight into pickerSubject.
            override fun onResponse(avatarPicker: AvatarPicker) {
                pickerSubject.onNext(avatarPicker)
            }

            override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }
        }

        addObserverToValidProtocol(callback) {
            // Resolves to the private external overload by its (handle, callback) arguments, not
            // to this public method.
            createAvatarPickerGeneralResultObservable(protocolHandle, callback)
        }

        return pickerSubject.mergeWith(errorSubject)
    }

    fun initInteractionProtocol(interactions: Int) {
        // The native protocol is only created once
        if (protocolHandle == 0L) {
            // For example, initInteractionProtocol(2) with a 0L handle creates the protocol with
            // (0L, 2), and any later call is skipped.
            protocolHandle = createAvatarPickerInteractionProtocol(0L, interactions)
        }
    }

    fun createNavigationObservable(): Observable<NavigationEvent> {
        // The block runs on every subscribe, so two subscribers register two native callbacks and
        // each receives events only through its own registration, with no replay of earlier
        // events.
        return Observable.create<NavigationEvent> {
            subscribeNavigationEvents(this@AvatarPickerBusinessService, it)
        }
    }

    private external fun updateUsername(handle: Long, value: String)
    private external fun search(handle: Long, value: String)

    private external fun createNavigationEventObservable(handle: Long, callback: CppTwoValueCallback<String, Long>)
    private external fun createAvatarPickerInteractionProtocol(handle: Long, interactions: Int): Long
    private external fun createAvatarPickerColorsResultObservable(
        handle: Long,
        callback: CppValueCallback<AvatarPickerColors>,
    )

    private external fun createAvatarPickerEmojisResultObservable(
        handle: Long,
        callback: CppValueCallback<AvatarPickerEmojis>,
    )

    private external fun createAvatarPickerGeneralResultObservable(
        handle: Long,
        callback: CppValueCallback<AvatarPicker>,
    )

    /**
     * Returns an alert for the given context reference synchronously, as used by getAlertForEvent.
     */
    private external fun getAlert(contextRef: Long): SimpleAlert
    override external fun cleanUp(handle: Long)
}
