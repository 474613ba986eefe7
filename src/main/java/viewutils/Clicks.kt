/*
 * Gives a view the shared 500 ms throttled click listener.
 */
package viewutils

import android.view.View
import views.ViewClickUtils

fun View.click(listener: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, listener)
