package com.calvalio.droid.shared.data

import clustermarker.ActionContext
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark

/**
 * Keeps a placemark and its marker's ActionContext together as one value.
 */
class PlacemarkMarker(val placemark: MapLayerPlacemark, val marker: ActionContext)
