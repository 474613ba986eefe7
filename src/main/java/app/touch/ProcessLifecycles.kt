/*
 * Gives the lifecycle of the whole app process, not of one screen.
 */
package app.touch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

object ProcessLifecycles {
    fun getProcessLifecycle(): Lifecycle = ProcessLifecycleOwner.get().lifecycle
}
