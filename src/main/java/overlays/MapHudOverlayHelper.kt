package overlays

import android.content.Context
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel
import com.calvalio.droid.shared.view_model.TransitLocationViewModel
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Keeps one map marker per placemark of the screen (a route's vehicles...), titled and tagged with its
 * placemark; a marker shows only between its placemark's zoom bounds.
 */
class MapHudOverlayHelper(private val locationProvider: TransitLocationViewModel) {
    private val markers = LinkedHashMap<String, Marker>()
    private var zoom = 0f

    fun update(context: Context?, map: GoogleMap?, placemarksByType: Map<PlacemarkViewModel.PlacemarkViewModelType, Array<PlacemarkViewModel>>) {
        if (context == null || map == null) return
        zoom = map.cameraPosition.zoom
        val placemarks = placemarksByType.values.flatMap { it.toList() }
        val ids = placemarks.map { it.identifier }.toSet()
        markers.keys.filter { it !in ids }.forEach { markers.remove(it)?.remove() }
        for (placemark in placemarks) {
            val marker = markers.getOrPut(placemark.identifier) {
                map.addMarker(MarkerOptions().position(placemark.position).title(placemark.title))
            }
            marker.position = placemark.position
            marker.tag = placemark
            marker.isVisible = isShown(placemark)
        }
    }

    private fun isShown(placemark: PlacemarkViewModel) = zoom > placemark.minZoom && zoom < placemark.maxZoom

    fun onCameraChanged(position: CameraPosition) {
        zoom = position.zoom
        for (marker in markers.values) {
            val placemark = marker.tag as? PlacemarkViewModel ?: continue
            marker.isVisible = isShown(placemark)
        }
    }

    // Markers of vehicles and stops that carry a view model answer with it; others with null.
    fun getPlacemark(marker: Marker): PlacemarkViewModel? = marker.tag as? PlacemarkViewModel
}
