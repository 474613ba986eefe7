/*
 * Pairs a labelled array of itinerary items with an optional stop path, read-only.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.ItineraryItem
import com.calvalio.droid.shared.model.cpp.StopPath

class CollapsibleListItineraryItems(
    val listLabel: String,
    val items: Array<ItineraryItem>,
    val stopPath: StopPath?,
)
