package overlays

import android.content.Context
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel
import com.calvalio.droid.shared.view_model.TransitLocationViewModel
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Keeps one map marker per placemark of the screen (a route's stops and stations), tagged with its
 * placemark; a marker shows only from its placemark's zoom level on.
 */
class MapHudOverlayHelper(private val locationProvider: TransitLocationViewModel) {
    private val markers = LinkedHashMap<String, Marker>()
    private var zoom = 0f

    fun update(context: Context?, map: GoogleMap?, placemarks: List<MapLayerPlacemark>) {
        if (context == null || map == null) return
        val ids = placemarks.map { it.id }.toSet()
        markers.keys.filter { it !in ids }.forEach { markers.remove(it)?.remove() }
        for (placemark in placemarks) {
            val marker = markers.getOrPut(placemark.id) {
                map.addMarker(MarkerOptions().position(placemark.position).title(placemark.name))
            }
            marker.tag = placemark
            marker.isVisible = zoom >= placemark.ridingModeAnnotationZoomLevel
        }
    }

    fun onCameraChanged(position: CameraPosition) {
        zoom = position.zoom
        for (marker in markers.values) {
            val placemark = marker.tag as? MapLayerPlacemark ?: continue
            marker.isVisible = zoom >= placemark.ridingModeAnnotationZoomLevel
        }
    }

    // Markers of vehicles and stops that carry a view model answer with it; others with null.
    fun getPlacemark(marker: Marker): PlacemarkViewModel? = marker.tag as? PlacemarkViewModel
}
