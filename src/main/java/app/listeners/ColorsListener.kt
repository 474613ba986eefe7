/*
 * Callback for a colors picker: dismissal, time changes and color changes.
 */
package app.listeners

import com.calvalio.droid.shared.model.cpp.Colors

interface ColorsListener {
    fun onDismiss()
    fun onTimeChanged(time: Long)
    fun onColorsChanged(colors: Colors)
}
