/*
 * Helpers that dress an Android Button. One puts a drawable to the left of its text and keeps the
 * other compound drawables. Another tints a drawable resource with the button's text colours
 * before placing it there. The third gives the button a background that changes when the button is
 * disabled.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.components

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.widget.Button
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.DrawableCompat
import com.belsavik.justride.sdk.ui.configuration.DrawableFactory
import com.belsavik.justride.sdk.ui.displayMetrics
import androidx.core.content.ContextCompat

fun Button.addLeftDrawable(drawable: Drawable) {
    // compoundDrawables is ordered left, top, right, bottom, so indices 1 to 3 keep the current
    // top, right and bottom drawables.
    val drawables = compoundDrawables
    setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3])
}

fun Button.addTintedLeftDrawable(@DrawableRes drawableResId: Int) {
    ContextCompat.getDrawable(context, drawableResId)?.let {
        // mutate() stops the tint from reaching other users of the same resource, and a resource
        // that resolves to null leaves the button unchanged.
        val wrapDrawable = DrawableCompat.wrap(it.mutate())
        DrawableCompat.setTintList(wrapDrawable, textColors)
        addLeftDrawable(wrapDrawable)
    }
}

fun Button.setBackground(
    backgroundColor: Int,
    disabledBackgroundColor: Int,
    strokeColor: Int,
    cornerRadius: Float
) {
    val drawableFactory = DrawableFactory(displayMetrics)
    val enabledDrawable =
        drawableFactory.createDrawableWithShadow(backgroundColor, strokeColor, cornerRadius)
    val disabledDrawable = drawableFactory.create(disabledBackgroundColor, cornerRadius)
    background = StateListDrawable().apply {
        // A StateListDrawable uses the first matching entry, and an empty state set matches every
        // state, so the disabled entry must be added first.
        addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
        addState(intArrayOf(), enabledDrawable)
    }
}
