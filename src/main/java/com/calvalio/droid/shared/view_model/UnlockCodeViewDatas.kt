/*
 * Immutable value holding what UnlockCodeViewModel needs for one unlock: the mode, the server
 * response, the map action, layer, placemark and marker it forwards when unlocking, and an
 * analytics source number.
 */
package com.calvalio.droid.shared.view_model

import com.google.android.gms.maps.model.Marker
import com.calvalio.droid.shared.model.cpp.MapLayer
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark
import com.calvalio.droid.shared.model.cpp.UnlockCodeResponse
import com.calvalio.droid.shared.view_model.UnlockCodeViewModel.UnlockMode

data class UnlockCodeViewDatas(
    val unlockMode: UnlockMode,
    val response: UnlockCodeResponse,
    val action: MapLayerAction,
    val layer: MapLayer,
    val placemark: MapLayerPlacemark,
    val marker: Marker,
    val analyticSource: Int
)
