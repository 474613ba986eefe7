/*
 * Gives each location emission to transitLib. If the view model judges it a real change from
 * realLocationLiveData, the location is also recorded in stats, used to refresh the current place,
 * saved to preferences and published as realLocation. Otherwise the place is refreshed only when
 * no placemark is set yet.
 */
package com.calvalio.droid.shared.view_model

import android.location.Location
import com.calvalio.droid.shared.model.stats.StatsManager
import kotlinx.coroutines.flow.FlowCollector

class LocationCollector(private val model: TransitLocationViewModel) : FlowCollector<Location?> {
    override suspend fun emit(value: Location?) {
        model.transitLib.updateLocation(value)
        if (model.isLocationNeedAnUpdate(model.realLocationLiveData.value, value)) {
            StatsManager.obtain(model.context).setLocation(value)
            model.updateCurrentPlace(value)
            model.transitLib.updateLocation(value)
            value?.let {
                // %s formats each Double with its toString, so 48.8584 is stored as
                // 48.8584,2.2945,1000 and not padded to six decimals.
                model.preferences.edit()
                    .putString(
                        "lastKnownLocation",
                        String.format("%s,%s,%d", it.latitude, it.longitude, it.time)
                    ).apply()
            }
            model.realLocation.value = value
        } else if (model.currentPlacemark.value == null) {
            model.updateCurrentPlace(value)
        }
    }
}
