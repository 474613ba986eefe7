/*
 * Suspends while collecting currentPlacemarkFlow, handing each placemark to a PlacemarkCollector.
 */
package com.calvalio.droid.shared.view_model

internal suspend fun TransitLocationViewModel.collectPlacemarks() {
    currentPlacemarkFlow.collect(PlacemarkCollector(this))
}
