/*
 * Predicate that is true only for views whose visibility is VISIBLE.
 */
package com.calvalio.droid.trip_planner.views

import android.view.View

internal object TimebarTagsViewVisibleChildCount : Function1<View, Boolean> {
    override fun invoke(view: View): Boolean {
        return view.visibility == View.VISIBLE
    }
}
