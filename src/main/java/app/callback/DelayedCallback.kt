/*
 * Declares callbacks for a delayed operation: delay, cancellation and result.
 */
package app.callback

interface DelayedCallback {
    fun onDelayed(delay: Long)
    fun onCancelled()
    fun onResult(code: Int, message: String)
}
