/*
 * Reads calendar events as placemarks, geocodes their addresses and keeps the located ones in a
 * map keyed by firestoreId. loadCalendarEvents reads the events on the calling thread. It then
 * hands the list to an observer that runs on an io thread, rebuilds the map and posts to
 * hasEventsLiveData whether the map holds any entry. The object observes the process lifecycle: it
 * reloads on ON_START and disposes the pending subscription on ON_STOP. resolvePlacemark,
 * placemarkList and eventsJson read the shared map from other threads.
 */
package com.calvalio.droid.shared.util

import android.content.Context
import android.location.Geocoder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.calvalio.droid.shared.model.cpp.Placemark
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Collections
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CalendarEventsManager(private val context: Context) : LifecycleObserver {
    private val geocoder: Geocoder = Geocoder(context)
    // Filled on an io thread and read on others.
    private val calendarPlacemarks = Collections.synchronizedMap(HashMap<String, Placemark>())
    private var eventsSubscription: DisposableObserver<List<Placemark>>? = null
    val hasEventsLiveData: MutableLiveData<Boolean> = MutableLiveData()

    init {
        processLifecycle.addObserver(this)
    }

    /**
     * Sets latitude and longitude on the given Placemark objects themselves and stores only those
     * with at least one geocoder result; for a duplicate firestoreId the last one wins. When no
     * Geocoder is present nothing is stored, so the observer then posts false. An IOException ends
     * the whole pass, and entries stored before it stay in the map.
     */
    private fun geocodePlacemarks(placemarks: List<Placemark>) {
        val isEnabled = Geocoder.isPresent()
        if (isEnabled) {
            try {
                for (placemark in placemarks) {
                    val geocodeResult = geocoder.getFromLocationName(placemark.address, 1)
                    if (geocodeResult != null && geocodeResult.size > 0) {
                        val address = geocodeResult[0]
                        placemark.latitude = address.latitude
                        placemark.longitude = address.longitude
                        calendarPlacemarks[placemark.firestoreId] = placemark
                    }
                }
            } catch (ignored: IOException) {
            }
        }
    }

    private fun createEventsObserver(): DisposableObserver<List<Placemark>> {
        return object : DisposableObserver<List<Placemark>>() {
            override fun onNext(placemarks: List<Placemark>) {
                // Clearing first drops events that disappeared since the last load; until
                // geocoding finishes, readers see only the entries stored so far.
                calendarPlacemarks.clear()
                geocodePlacemarks(placemarks)
                // onNext runs on an io thread, so the value is posted to the main thread.
                hasEventsLiveData.postValue(calendarPlacemarks.size > 0)
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        }
    }

    private val processLifecycle: Lifecycle
        get() = ProcessLifecycleOwner.get().lifecycle

    fun loadCalendarEvents() {
        val permissionUtility = PermissionUtility(context)
        if (permissionUtility.isPermissionGranted(PermissionUtility.PermissionType.CALENDAR)) {
            // Disposing the earlier observer keeps a result still queued on the io scheduler from
            // reaching the map after this newer load.
            eventsSubscription?.dispose()
            val observer = createEventsObserver()
            eventsSubscription = observer
            // The calendar is read here (its CursorLoader needs a Looper) and geocoded on an io
            // thread.
            Observable.just(PlacemarkSearch.searchCalendarEvents(
                    context,
                    ""))
                    .observeOn(Schedulers.io())
                    .subscribe(observer)
        }
    }

    /**
     * Returns the stored placemark with the same firestoreId, or the argument itself when the map
     * has no entry for that id.
     */
    fun resolvePlacemark(placemark: Placemark): Placemark {
        return calendarPlacemarks.getOrElse(placemark.firestoreId) {
            return placemark
        }
    }

    /**
     * Copies the values into a new list, so callers iterate a snapshot rather than the shared map.
     */
    val placemarkList: List<Placemark>
        get() = ArrayList(calendarPlacemarks.values)

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        loadCalendarEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        eventsSubscription?.dispose()
        eventsSubscription = null
    }

    val eventsJson: JSONObject
        get() = toJson(ArrayList(calendarPlacemarks.values))

    companion object {
        @JvmStatic
        fun toJson(events: List<Placemark>): JSONObject {
            val json = JSONObject()
            try {
                val gson = Gson()
                val eventsJson = JSONArray()
                var i = 0
                val l = events.size
                while (i < l) {
                    eventsJson.put(i, JSONObject(gson.toJson(events[i])))
                    i++
                }
                json.put("events", eventsJson)
            } catch (e: JSONException) {
            }
            return json
        }
    }
}
