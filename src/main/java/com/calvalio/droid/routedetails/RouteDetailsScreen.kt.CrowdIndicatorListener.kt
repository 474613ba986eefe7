/*
 * Forwards crowd indicator taps to RouteDetailsScreen as an action context taken from the button's
 * count, and ignores overlap HUD taps.
 */
package com.calvalio.droid.routedetails

import com.calvalio.droid.go.CrowdIndicatorView
import com.calvalio.droid.shared.model.cpp.CrowdsourceIndicatorButton

class CrowdIndicatorListener internal constructor(
    private val crowd: CrowdsourceIndicatorButton,
    private val owner: RouteDetailsScreen,
) : CrowdIndicatorView.CrowdIndicatorListener {
    override fun onCrowdClick() {
        // Does nothing when the count is null.
        crowd.count?.let { owner.onActionClicked(it.toLong()) }
    }

    override fun onOverlapHudClick() = Unit
}
