package views

import android.os.SystemClock
import android.view.View

/**
 * A click listener that drops repeated taps: a tap that comes less than [intervalMs] after the
 * last one it passed on is ignored, so a double tap opens a screen or sends a request only once.
 */
class ThrottledClickListener(
    private val intervalMs: Long,
    private val listener: (View) -> Unit
) : View.OnClickListener {
    private var lastClickAt = 0L
    private var clicked = false

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (clicked && now - lastClickAt < intervalMs) return
        clicked = true
        lastClickAt = now
        listener(v)
    }
}

/** Sets click listeners that ignore repeated taps (see [ThrottledClickListener]). */
object ViewClickUtils {
    const val DEFAULT_INTERVAL_MS = 500L

    @JvmStatic
    fun setThrottledClickListener(view: View, listener: (View) -> Unit) =
        view.setOnClickListener(ThrottledClickListener(DEFAULT_INTERVAL_MS, listener))

    @JvmStatic
    fun setOnDebouncedClickListener(view: View, listener: (View) -> Unit) = setThrottledClickListener(view, listener)

    @JvmStatic
    fun setClickListener(view: View, listener: (View) -> Unit) = setThrottledClickListener(view, listener)

    @JvmStatic
    fun setOnClick(view: View, listener: (View) -> Unit) = setThrottledClickListener(view, listener)

    @JvmStatic
    fun setDebouncedClickListener(view: View, listener: (View) -> Unit) = setThrottledClickListener(view, listener)

    @JvmStatic
    fun setDelayedClickListener(view: View, listener: (View) -> Unit) = setThrottledClickListener(view, listener)

    @JvmStatic
    fun onClick(view: View, listener: (View) -> Unit) = setThrottledClickListener(view, listener)
}

fun View.setDebouncedClickListener(intervalMs: Long = ViewClickUtils.DEFAULT_INTERVAL_MS, listener: (View) -> Unit) =
    setOnClickListener(ThrottledClickListener(intervalMs, listener))

fun View.setThrottleOnClickListener(listener: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, listener)

fun View.setThrottledClick(listener: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, listener)

fun View.setSafeOnClickListener(listener: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, listener)
