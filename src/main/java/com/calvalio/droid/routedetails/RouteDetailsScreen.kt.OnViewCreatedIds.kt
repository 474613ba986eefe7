/*
 * Builds a fresh single-id list on each read: the overlay and stop list ids given to the root view
 * in onViewCreated.
 */
package com.calvalio.droid.routedetails

import com.calvalio.CAL.R
import java.util.ArrayList

internal val routeDetailsOverlayIds: ArrayList<Int>
    get() = ArrayList<Int>().apply {
        add(R.id.routeDetailsOverlay)
    }

internal val stopListIds: ArrayList<Int>
    get() = ArrayList<Int>().apply {
        add(R.id.stop_list)
    }
