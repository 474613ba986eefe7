@file:JvmName("DensityExtensions")

package com.calvalio.droid.shared.util

import android.content.Context

/** Kotlin forms of [DimensionUtils] for callers that use them as functions. */
fun dpToPixelsInt(dp: Int, context: Context): Int = DimensionUtils.dpToPixelsInt(dp, context)

@JvmName("dpToPixelsIntOf")
fun Int.dpToPixelsInt(context: Context): Int = DimensionUtils.dpToPixelsInt(this, context)

fun spToPixels(sp: Float, context: Context): Float = DimensionUtils.spToPixels(sp, context)

fun spToPixelsInt(sp: Int, context: Context): Int = DimensionUtils.spToPixelsInt(sp, context)
