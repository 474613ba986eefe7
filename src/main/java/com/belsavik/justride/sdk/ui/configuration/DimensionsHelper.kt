package com.belsavik.justride.sdk.ui.configuration

import android.util.DisplayMetrics
import com.belsavik.justride.sdk.ui.dpToPx

// TODO - Add overrides to avoid having to pass in DisplayMetrics at every single layer
class DimensionsHelper(private val displayMetrics: DisplayMetrics) {
    /**
     * The result follows the density of the DisplayMetrics given at construction.
     */
    fun dpToPx(dp: Float) = displayMetrics.dpToPx(dp)
}
