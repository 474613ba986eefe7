/*
 * Lists the widget sizes, SMALL at ordinal 0 and MEDIUM at 1.
 */
package com.calvalio.droid.shared.model.cpp

enum class WidgetSize {
    SMALL,
    MEDIUM
}
