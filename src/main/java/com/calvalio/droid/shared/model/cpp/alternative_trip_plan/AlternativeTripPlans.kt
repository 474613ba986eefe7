/*
 * Bundles a minibar view model, an array of trip planner cells and an optional timebar grid as
 * read-only properties with no logic.
 */
package com.calvalio.droid.shared.model.cpp.alternative_trip_plan

import com.calvalio.droid.shared.model.cpp.riding.MinibarViewModel
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarGrid
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerCell

class AlternativeTripPlans(
    val minibar: MinibarViewModel,
    val tripPlannerCells: Array<TripPlannerCell>,
    val timebarGrid: TimebarGrid?
)
