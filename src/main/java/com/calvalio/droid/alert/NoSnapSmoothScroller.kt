/*
 * Smooth scroller that, when scrolling vertically, stops with the target item aligned to the
 * list's start.
 */
package com.calvalio.droid.alert

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class NoSnapSmoothScroller internal constructor(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
}
