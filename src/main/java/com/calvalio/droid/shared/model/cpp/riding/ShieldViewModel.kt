package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.Colors

/**
 * The route shield drawn on a polyline: up to two colours and four lines of text.
 */
data class ShieldViewModel(
    val color1: Colors?,
    val color2: Colors?,
    val text1: String?,
    val text2: String?,
    val text3: String?,
    val text4: String?
)
