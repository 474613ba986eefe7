/*
 * Passes each location-active flag to transitLib on the collecting coroutine, then to the view
 * model's connection handler on the main thread.
 */
package com.calvalio.droid.shared.view_model

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class LocationActiveCollector(private val model: TransitLocationViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model.transitLib.setLocationState(value)
        // emit suspends until the main-thread handler returns.
        withContext(Dispatchers.Main) {
            model.handleLocationManagerConnection(value)
        }
    }
}
