/*
 * Runs a set of spring animations together and calls onEnd once, when every added animation has
 * reported its end or, if delay is positive, when that delay passes, whichever comes first. It
 * then removes its end listeners and empties itself so it can be filled again. add is ignored
 * while the group is running.
 */
package app.transit.motion

import android.os.Handler
import android.os.Looper

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

class AnimationGroup {
    private val animations = mutableListOf<SpringAnimation>()
    private val endListeners = mutableListOf<Pair<SpringAnimation, DynamicAnimation.OnAnimationEndListener>>()
    private var finishedCount = 0
    private var running = false
    private val handler = Handler(Looper.getMainLooper())

    var delay: Long = 0L
    var onEnd: (() -> Unit)? = null

    fun add(animation: SpringAnimation) {
        if (running) return
        addListener(animation)
        animations.add(animation)
    }

    val hasAnimations: Boolean
        get() = animations.size > 0

    fun start() {
        if (running) return
        running = true

        animations.forEach { it.start() }

        if (delay > 0) {
            handler.postDelayed({
                finish()
            }, delay)
        }
    }

    private fun finish() {
        // Drops a pending delayed finish. After reset, running is false, so a later call does
        // nothing and onEnd cannot fire twice.
        handler.removeCallbacksAndMessages(null)
        if (running) {
            onEnd?.invoke()
            reset()
        }
    }

    private fun reset() {
        endListeners.forEach { (animation, listener) -> animation.removeEndListener(listener) }
        endListeners.clear()
        animations.clear()
        finishedCount = 0
        running = false
    }

    private fun addListener(animation: SpringAnimation) {
        val listener = DynamicAnimation.OnAnimationEndListener { _, _, _, _ ->
            finishedCount++
            if (finishedCount == animations.size) {
                finish()
            }
        }
        animation.addEndListener(listener)
        endListeners.add(animation to listener)
    }
}
