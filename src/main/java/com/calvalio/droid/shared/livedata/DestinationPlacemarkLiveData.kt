/*
 * Holds the destination placemark and publishes it to observers. updateCenter publishes a
 * placemark directly, or, when it has neither an address nor a name, runs a ReverseGeocodeTask
 * whose callback publishes the result, or null on error. At construction it registers with the
 * process lifecycle, so a pending geocode is cancelled on ON_STOP. Only one task is tracked at a
 * time.
 */
package com.calvalio.droid.shared.livedata

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.touch.ProcessLifecycles
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.service.GeocodeCallback
import com.calvalio.droid.shared.service.ReverseGeocodeTask

class DestinationPlacemarkLiveData(private val context: Context) : LiveData<Placemark?>(), LifecycleObserver {
	private var loadTask: ReverseGeocodeTask? = null
	private var loading: Boolean = false

	init {
		ProcessLifecycles.getProcessLifecycle().addObserver(this)
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	internal fun onStop() {
		cancelLoad()
	}

	fun cancelLoad() {
		loadTask?.cancel(true)
		loadTask = null
	}

	fun updateCenter(centerPlace: Placemark) {
		// An update equal to the published value is ignored, and any running task is left alone.
		if (centerPlace == value) {
			return
		}

		// Any earlier task is cancelled before it is replaced, so only the newest request is
		// tracked.
		loadTask?.cancel(true)

		// Places without an address or a name are geocoded first
		if (TextUtils.isEmpty(centerPlace.address) && TextUtils.isEmpty(centerPlace.name)) {
			loadTask = ReverseGeocodeTask(this.context, object : GeocodeCallback<Placemark> {
				override fun onError(message: String?, error: Exception?) {
					loading = false
					this@DestinationPlacemarkLiveData.value = null
				}

				override fun onSuccess(result: Placemark?) {
					loading = false
					this@DestinationPlacemarkLiveData.value = result
				}
			})

			loadTask!!.execute(centerPlace)
		} else {
			value = centerPlace
		}
	}

	/**
	 * The tracked task is dropped before null is published.
	 */
	fun clear() {
		cancelLoad()
		setPlacemark(null)
	}

	fun setPlacemark(placemark: Placemark?) {
		value = placemark
	}
}
