/*
 * Holds the search bar's text fields, colors, icon and right button, and turns two raw indexes
 * into enum states, falling back to a default when an index is out of range.
 */
package com.calvalio.droid.shared.model.cpp.search

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel

class Search(
    val searchTextFields: Array<SearchTextField>,
    val backgroundColor: Colors,
    val icon: ImageViewModel?,
    val rightButton: SearchRightButton?,
    animationIndex: Int,
    visibilityIndex: Int
) {
    enum class SearchAnimation {
        NONE,
        SWITCH_DIRECTIONS,
        SWITCH_TO_TRIP_PLANNER_MODE
    }
    /**
     * -1, or an index at or past the count of constants, falls back to NONE: 2 gives
     * SWITCH_TO_TRIP_PLANNER_MODE, while 3 gives NONE.
     */
    val animation = if (animationIndex != -1 && animationIndex < SearchAnimation.values().size) {
        SearchAnimation.values()[animationIndex]
    } else {
        SearchAnimation.NONE
    }

    enum class TripPlannerVisibilityState {
        HIDDEN,
        VISIBLE
    }
    /**
     * Same rule as animation: 1 gives VISIBLE, while -1 or 2 gives HIDDEN.
     */
    val tripPlannerVisibility = if (visibilityIndex != -1 && visibilityIndex < TripPlannerVisibilityState.values().size) {
        TripPlannerVisibilityState.values()[visibilityIndex]
    } else {
        TripPlannerVisibilityState.HIDDEN
    }
}
