/*
 * Instance wrapper that forwards a hex string or a colour int to the Drawable.setTintColor
 * extensions.
 */
package com.belsavik.justride.sdk.ui.configuration

import android.graphics.drawable.Drawable

class DrawableHelper {
    fun setDrawableTintColor(drawable: Drawable, tintColourHex: String) {
        drawable.setTintColor(tintColourHex)
    }

    fun setDrawableTintColor(drawable: Drawable, color: Int) {
        drawable.setTintColor(color)
    }
}
