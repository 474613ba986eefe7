/*
 * Describes one leg of a trip with an id, texts, an optional image and path, start and optional
 * end info, waypoints, service details and an optional action, passing enabled and type on to
 * BasicLegViewModel.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.ServiceErrorBannerViewModel
import com.calvalio.droid.shared.model.cpp.ServiceName

class LegViewModel(
    val legId: String,
    enabled: Boolean,
    type: Int,
    headerText: String,
    val detail: String,
    val image: ImageViewModel?,
    val path: LegPathViewModel?,
    color: Colors,
    val startInfo: LegInfoViewModel,
    val endInfo: LegInfoViewModel?,
    val waypoints: Array<WaypointViewModel>,
    val serviceErrorBanner: ServiceErrorBannerViewModel?,
    val serviceName: ServiceName?,
    val serviceImage: ImageViewModel?,
    val action: ActionViewModel?,
    val accessibilityLabel: String,
) : BasicLegViewModel(enabled, type) {
    companion object {
    }
}
