package com.calvalio.droid.shared.data

import com.google.android.gms.maps.model.Marker
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark

/**
 * Keeps a placemark and its marker's Marker together as one value.
 */
class PlacemarkMarker(val placemark: MapLayerPlacemark, val marker: Marker)
