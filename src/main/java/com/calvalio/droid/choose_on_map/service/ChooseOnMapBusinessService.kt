/*
 * Bridges the choose-on-map screen to native code through external functions that take a protocol
 * handle. Native model updates are pushed into one shared BehaviorSubject, so any subscriber
 * receives the latest model on subscribe. Navigation events are wrapped in an Observable that
 * registers its native callback when subscribed. A selected placemark is serialized to JSON with
 * Gson before it is sent. All native calls go through the base class helpers, which supply
 * protocolHandle.
 */
package com.calvalio.droid.choose_on_map.service

import com.google.gson.Gson
import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.choose_on_map.ChooseOnMapModel
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import io.reactivex.Observable

class ChooseOnMapBusinessService(scope: CoroutineScope, dispatcher: CoroutineDispatcher = Dispatchers.Default) : BasicViewModuleProtocolService(scope, dispatcher) {
    /**
     * Shared by every stream that createChooseOnMapViewModelObservable returns, and it replays the
     * last model to new subscribers.
     */
    val modelSubject: BehaviorSubject<ChooseOnMapModel>

    init {
        this.modelSubject = BehaviorSubject.create()
    }

    private external fun createChooseOnMapProtocolFromContext(protocol: Long): Long
    private external fun createChooseOnMapViewModelObservable(protocol: Long, observer: CppValueCallback<ChooseOnMapModel>)
    private external fun createNavigationEventObservable(protocol: Long, observer: CppTwoValueCallback<String, Long>)
    private external fun sendSelectedPlacemark(protocol: Long, placemarkJson: String)
    override external fun cleanUp(protocol: Long)

    override fun createProtocolWithContext(context: Long): Long {
        return createChooseOnMapProtocolFromContext(context)
    }

    /**
     * Always returns a stream built on the same modelSubject. Each call with a valid protocol
     * registers one more native callback feeding it.
     */
    fun createChooseOnMapViewModelObservable(): Observable<ChooseOnMapModel> {
        val errorSubject: BehaviorSubject<ChooseOnMapModel> = BehaviorSubject.create()
        val callback = object : CppValueCallback<ChooseOnMapModel> {
            override fun onResponse(response: ChooseOnMapModel) {
                modelSubject.onNext(response)
            }

            override fun onError(error: Throwable) {
                // A native error ends only the stream returned by this call.
                errorSubject.onError(error)
            }
        }
        addObserverToValidProtocol {
            createChooseOnMapViewModelObservable(protocolHandle, callback)
        }
        // The merged stream emits every model from the shared subject. Only this call's
        // errorSubject can end it with an error, because modelSubject is never given an error
        // here.
        return modelSubject.mergeWith(errorSubject)
    }

    fun createNavigationObservable(): Observable<NavigationEvent> {
        // Observable.create runs this block once per subscriber, so each subscription registers
        // its own native callback.
        return Observable.create { emitter ->
            val callback = object : CppTwoValueCallback<String, Long> {
                override fun onResponse(type: String, contextRef: Long) {
                    // The isDisposed checks drop native callbacks that arrive after the subscriber
                    // has disposed.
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
            addObserverToValidProtocol(callback) {
                createNavigationEventObservable(protocolHandle, callback)
            }
        }
    }

    fun sendSelectedPlacemark(placemark: Placemark) {
        executeActionWithValidProtocol {
            // Serialization happens inside the block, so a placemark is converted only when the
            // helper actually runs the action.
            val placemarkJson = Gson().toJson(placemark).toString()
            sendSelectedPlacemark(protocolHandle, placemarkJson)
        }
    }
}
