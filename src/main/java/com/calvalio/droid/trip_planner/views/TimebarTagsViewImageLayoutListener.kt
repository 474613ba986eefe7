/*
 * Runs the tag row's overflow pass again once, after the watched view first reports a nonzero
 * measured width and height. It unregisters itself before asking, so later layouts do not run the
 * pass again.
 */
package com.calvalio.droid.trip_planner.views

import android.view.View
import android.view.ViewTreeObserver
import com.calvalio.droid.shared.ui.TransitImageView

class TimebarTagsViewImageLayoutListener(
    private val view: View,
    private val tagsView: TimebarTagsView
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Recompute the overflow once the image has a measured size
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            (view as TransitImageView)
            TimebarTagsView.requestOverflowUpdate(tagsView)
        }
    }
}
