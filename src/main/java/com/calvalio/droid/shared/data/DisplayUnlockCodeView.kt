/*
 * Declares the three view modes DISPLAY, DISPLAY_ANIMATED and HIDE.
 */
package com.calvalio.droid.shared.data

enum class DisplayUnlockCodeView {
    DISPLAY, DISPLAY_ANIMATED, HIDE
}
