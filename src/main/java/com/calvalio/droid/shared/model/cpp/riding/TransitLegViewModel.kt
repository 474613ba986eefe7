/*
 * Holds a transit leg's display data: start and optional end info, the path and vehicle images,
 * the service name, a private route, collapsible itinerary items and an optional error banner. It
 * forwards enabled and type to BasicLegViewModel. Instances compare by identity, since no equality
 * override exists.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.ServiceErrorBannerViewModel
import com.calvalio.droid.shared.model.cpp.ServiceName

class TransitLegViewModel(
        val legId: String,
        val startInfo: LegInfoViewModel,
        val endInfo: LegInfoViewModel?,
        detail: String,
        val accessibilityLabel: String,
        val legImage: LegPathViewModel,
        val vehicleImage: ImageViewModel,
        val serviceName: ServiceName,
        private val route: NearbyRoute,
        val collapsibleListItineraryItems: CollapsibleListItineraryItems,
        val errorBanner: ServiceErrorBannerViewModel?,
        color: Colors,
        enabled: Boolean,
        type: Int
) : BasicLegViewModel(enabled, type)
