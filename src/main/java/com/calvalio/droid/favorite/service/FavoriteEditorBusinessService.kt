/*
 * Links the favorites editor screen to a native protocol through JNI external functions. Native
 * results arrive on callback objects and are pushed into two BehaviorSubjects that the service
 * owns, so every stream built on them shares the latest value. Errors stay per call: each call
 * gets its own error subject, merged with the shared one. The navigation stream is instead created
 * fresh for each subscriber. The companion object turns a Placemark and an analytics source into a
 * native context handle.
 */
package com.calvalio.droid.favorite.service

import com.google.gson.Gson
import com.calvalio.droid.shared.core.service.CppTwoValueCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.AnalyticsSource
import com.calvalio.droid.shared.model.cpp.FavoriteEditor
import com.calvalio.droid.shared.model.cpp.FavoriteEditorList
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class FavoriteEditorBusinessService(scope: CoroutineScope, dispatcher: CoroutineDispatcher = Dispatchers.Default) : BasicViewModuleProtocolService(scope, dispatcher) {
    val favoriteEditorSubject: BehaviorSubject<FavoriteEditor>
    val favoriteEditorListSubject: BehaviorSubject<FavoriteEditorList>
    /**
     * Each call registers another callback, but all of them feed results to
     * favoriteEditorListSubject. An error ends only the stream returned by its own call.
     */
    fun createFavoriteEditorListObservable(): Observable<FavoriteEditorList> {
        // Because the shared subject never receives this error, the failure of one caller does not
        // end the streams of other callers.
        val errorSubject = BehaviorSubject.create<FavoriteEditorList>()
        val callback = object : CppValueCallback<FavoriteEditorList> {
            public override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }

            public override fun onResponse(favoriteEditorList: FavoriteEditorList) {
                favoriteEditorListSubject.onNext(favoriteEditorList)
            }
        }
        // The lambda reads protocolHandle when it runs, not when it is passed here.
        addObserverToValidProtocol(callback, { createFavoriteEditorListResultObservable(protocolHandle, callback) })
        // A BehaviorSubject replays its latest value, so a new subscriber gets the last list at
        // once, before any new native response.
        return favoriteEditorListSubject.mergeWith(errorSubject)
    }

    fun createFavoriteEditorObservable(): Observable<FavoriteEditor> {
        val errorSubject = BehaviorSubject.create<FavoriteEditor>()
        val callback = object : CppValueCallback<FavoriteEditor> {
            public override fun onError(error: Throwable) {
                errorSubject.onError(error)
            }

            public override fun onResponse(favoriteEditor: FavoriteEditor) {
                favoriteEditorSubject.onNext(favoriteEditor)
            }
        }
        addObserverToValidProtocol(callback, { createFavoriteEditorResultObservable(protocolHandle, callback) })
        return favoriteEditorSubject.mergeWith(errorSubject)
    }

    fun createNavigationObservable(): Observable<NavigationEvent> {
        // Registration with the native side happens when someone subscribes, not when this method
        // is called. Each subscriber registers its own callback.
        return Observable.create { e ->
            val callback: CppTwoValueCallback<String, Long> = object : CppTwoValueCallback<String, Long> {
                public override fun onError(error: Throwable) {
                    // Native calls that arrive after the subscriber disposes are dropped, because
                    // an emitter must not emit once it is disposed.
                    if (!e.isDisposed) {
                        e.onError(error)
                    }
                }

                public override fun onResponse(type: String, contextRef: Long) {
                    if (!e.isDisposed) {
                        e.onNext(NavigationEvent(type, contextRef))
                    }
                }
            }
            // protocolHandle is read at subscription time.
            createNavigationEventObservable(protocolHandle, callback)
        }
    }

    fun nameChanged(name: String) {
        executeActionWithValidProtocol { nameChanged(protocolHandle, name) }
    }

    /**
     * These external functions are implemented in native code through JNI. Every one except the
     * two overrides takes the current protocolHandle explicitly.
     */
    private external fun createFavoriteEditorResultObservable(protocolHandle: Long, callback: CppValueCallback<FavoriteEditor>)
    private external fun createFavoriteEditorListResultObservable(protocolHandle: Long, callback: CppValueCallback<FavoriteEditorList>)
    private external fun createNavigationEventObservable(protocolHandle: Long, callback: CppTwoValueCallback<String, Long>)
    private external fun nameChanged(protocolHandle: Long, name: String)
    external override fun cleanUp(protocolHandle: Long)
    external override fun createProtocolWithContext(context: Long): Long
    companion object {
        fun contextForPlacemark(placemark: Placemark, analyticSource: AnalyticsSource.Source): Long {
            // The placemark crosses JNI as Gson JSON, and the source crosses as its enum ordinal.
            // Reordering the constants of AnalyticsSource.Source therefore changes the number the
            // native side receives.
            return createContextFromSerialized(Gson().toJson(placemark), analyticSource.ordinal)
        }

        private fun createContextFromSerialized(serialized: String, source: Int): Long {
            val context = createContextFromPlacemark(serialized, source)
            return context
        }

        @JvmStatic
        private external fun createContextFromPlacemark(serialized: String, source: Int): Long
    }

    /**
     * Both subjects are created once per service. The create*Observable methods always return a
     * stream built on one of these two instances.
     */
    init {
        favoriteEditorListSubject = BehaviorSubject.create<FavoriteEditorList>()
        favoriteEditorSubject = BehaviorSubject.create<FavoriteEditor>()
    }
}
