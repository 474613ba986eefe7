/*
 * Smooth scroller that spends four times the default time per pixel and, horizontally, stops with
 * the target item aligned to the start.
 */
package com.calvalio.droid.alert

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class FastSmoothScroller internal constructor(context: Context) : LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics) = super.calculateSpeedPerPixel(displayMetrics) * 4
    override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
}
