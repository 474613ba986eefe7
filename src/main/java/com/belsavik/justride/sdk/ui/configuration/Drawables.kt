/*
 * Tint extensions: the hex overload parses with Color.parseColor, which throws on an unrecognised
 * string, then delegates to the int overload.
 */
package com.belsavik.justride.sdk.ui.configuration

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable

fun Drawable.setTintColor(tintColourHex: String) {
    setTintColor(Color.parseColor(tintColourHex))
}

fun Drawable.setTintColor(color: Int) {
    // mutate() keeps the filter off other drawables that share this one's constant state.
    mutate()
    setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
}
