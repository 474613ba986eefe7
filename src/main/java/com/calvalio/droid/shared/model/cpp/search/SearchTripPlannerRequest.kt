/*
 * Carries the origin and destination placemarks of a trip planner request, both kept private.
 */
package com.calvalio.droid.shared.model.cpp.search

import com.calvalio.droid.shared.model.cpp.Placemark

class SearchTripPlannerRequest(
    private val origin: Placemark,
    private val destination: Placemark,
    sourceAnalyticPropertyValue: String
)
