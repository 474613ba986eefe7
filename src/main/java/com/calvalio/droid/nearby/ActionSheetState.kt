/*
 * Enumerates six sheet states: two in motion, two settled, plus HIDDEN and UNKNOWN.
 */
package com.calvalio.droid.nearby

enum class ActionSheetState {
    COLLAPSING, COLLAPSED, EXPANDING, EXPANDED, HIDDEN, UNKNOWN
}
