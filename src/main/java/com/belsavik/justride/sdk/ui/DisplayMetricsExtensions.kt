/*
 * Converts lengths in dp, millimetres and sp to pixels for these metrics, each through
 * TypedValue.applyDimension with the matching unit; sp also follows the font scale.
 */
package com.belsavik.justride.sdk.ui

import android.util.DisplayMetrics
import android.util.TypedValue

fun DisplayMetrics.dpToPx(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this)
}

fun DisplayMetrics.mmToPx(mm: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, this)
}

fun DisplayMetrics.spToPx(sp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, this)
}
