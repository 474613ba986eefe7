/*
 * Records each placemark emission, null included, as the user placemark in the StatsManager
 * obtained from the view model's context.
 */
package com.calvalio.droid.shared.view_model

import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.stats.StatsManager
import kotlinx.coroutines.flow.FlowCollector

class PlacemarkCollector(private val model: TransitLocationViewModel) : FlowCollector<Placemark?> {
    override suspend fun emit(value: Placemark?) {
        StatsManager.obtain(model.context).setUserPlacemark(value)
    }
}
