/*
 * Works as a two-location function that asks the view model whether the change needs an update
 * and, if so, saves the new location to preferences.
 */
package com.calvalio.droid.shared.view_model

import android.location.Location
import java.util.Locale

class LastSelectedLocationSaver(private val model: TransitLocationViewModel) :
    (Location?, Location?) -> Boolean {
    override fun invoke(previous: Location?, location: Location?): Boolean {
        val update = model.isLocationNeedAnUpdate(previous, location)
        // A null location still returns the verdict but writes nothing.
        if (update && location != null) {
            // Saved as latitude,longitude,time with six decimals from %f, e.g.
            // 48.858400,2.294500,1000.
            model.preferences.edit()
                .putString(
                    "lastSelectedLocation",
                    // Fixed locale so the decimal separator never clashes with the field separator
                    String.format(
                        Locale.US,
                        "%f,%f,%d",
                        location.latitude,
                        location.longitude,
                        location.time
                    )
                )
                .apply()
        }
        // The verdict is returned whether or not anything was saved.
        return update
    }
}
