/*
 * Kotlin extension that gives any View ViewClickUtils' throttled click listener.
 */
package clicklisteners

import android.view.View
import views.ViewClickUtils

fun View.setThrottledClickListener(listener: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, listener)
