/*
 * Callback for a time picker: a new time value or dismissal.
 */
package app.listeners

interface TimeListener {
    fun onTimeChanged(time: Long)
    fun onDismiss()
}
