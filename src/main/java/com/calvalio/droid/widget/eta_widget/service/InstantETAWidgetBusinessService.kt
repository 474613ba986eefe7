/*
 * Wraps a native instant-ETA loader, referenced by a Long handle, behind an RxJava Single.
 * ensureLoaderRef creates the handle, and fetchInstantETA's load runs only while the handle is
 * nonzero. Each fetch turns its inputs into JSON, strings and ordinals, launches the native call
 * on the given scope and dispatcher, and completes the Single from the native callback. release
 * passes the handle to FinalizeDispatcher and resets it to 0, after which ensureLoaderRef creates
 * a new one.
 */
package com.calvalio.droid.widget.eta_widget.service

import com.google.gson.Gson
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.core.service.ErrorCallback
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.WidgetSize
import com.calvalio.droid.shared.model.cpp.widget.InstantETAWidget
import com.calvalio.droid.shared.model.cpp.widget.TravelMode
import com.calvalio.droid.shared.util.FinalizeDispatcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import io.reactivex.Single

class InstantETAWidgetBusinessService(
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    /**
     * Zero means there is no native loader; any other value is the handle passed to the native
     * calls.
     */
    private var _cppInstantETALoaderRef: Long = 0

    fun release() {
        FinalizeDispatcher.dispatchFinalize(_cppInstantETALoaderRef)
        // The reset lets ensureLoaderRef create a new loader next time and keeps later fetches
        // from using the released handle.
        _cppInstantETALoaderRef = 0
    }

    fun ensureLoaderRef(directoryPath: String) {
        // Repeated calls keep the existing loader, so directoryPath only matters on the first call
        // after construction or release.
        if (_cppInstantETALoaderRef == 0L) {
            _cppInstantETALoaderRef = createInstantETAWidgetLoaderRef(directoryPath)
        }
    }

    fun fetchInstantETA(
        placemark: Placemark?,
        travelModeType: TravelMode.TravelModeType,
        widgetId: Int,
        widgetSize: WidgetSize
    ): Single<InstantETAWidget> {

        // Nothing runs until the Single is subscribed; each subscription builds its own callback
        // and starts its own native load.
        return Single.create { emitter ->
            val cppValueCallback = object : CppValueCallback<InstantETAWidget> {
                override fun onError(error: Throwable) {
                    // Results that arrive after the subscriber has disposed are dropped rather
                    // than emitted.
                    if (!emitter.isDisposed) {
                        emitter.onError(error)
                    }
                }

                override fun onResponse(instantETAWidget: InstantETAWidget) {
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(instantETAWidget)
                    }
                }
            }

            // A null placemark reaches native code as a null JSON string.
            val placemarkJson = placemark?.let { Gson().toJson(it).toString() }
            // Enums cross the native boundary as ordinals, so their meaning depends on the Kotlin
            // declaration order.
            val travelModeTypeOrdinal = travelModeType.ordinal
            val widgetIdString = widgetId.toString()

            // No ErrorCallback is passed, so while the handle is 0 the load is skipped and the
            // emitter gets no signal.
            executeWithValidInstantETALoader {
                loadInstantETA(
                    _cppInstantETALoaderRef, placemarkJson, travelModeTypeOrdinal, widgetIdString,
                    widgetSize.ordinal, cppValueCallback
                )
            }
        }
    }

    /**
     * Declared external, so a matching JNI symbol must be loaded before this is called; its result
     * becomes the stored handle.
     */
    private external fun createInstantETAWidgetLoaderRef(cacheDir: String): Long

    private external fun loadInstantETA(
        loaderRef: Long,
        placemarkJson: String?,
        travelModeTypeOrdinal: Int,
        widgetIdString: String,
        widgetSizeOrdinal: Int,
        callback: CppValueCallback<InstantETAWidget>
    )

    // Runs the action only once the native loader exists; otherwise reports an error to the callback.
    private fun executeWithValidInstantETALoader(
        callback: ErrorCallback? = null,
        action: suspend () -> Unit
    ) {
        // The handle is checked inside the coroutine on the dispatcher, so a release between
        // launch and execution is seen here.
        scope.launch(dispatcher) {
            if (_cppInstantETALoaderRef != 0L) action.invoke()
            else callback?.onError(Throwable("_cppInstantETALoaderRef was not set"))
        }
    }

}
