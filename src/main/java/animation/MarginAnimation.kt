/*
 * Animates a view's left margin from a start to an end value and can stop itself partway. pauseAt
 * arms a percent that applyTransformation checks on each frame; pause then records the remaining
 * time and margin and cancels the animation, and resume restarts from that margin for the
 * remaining time. The animation is its own Animation listener and forwards every event, plus
 * progress and pause events, to one optional AnimationProgressListener.
 */
package animation

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import kotlin.math.roundToInt

class MarginAnimation(
    private val view: View,
    private var startMargin: Float,
    private val endMargin: Float
) : Animation(), Animation.AnimationListener {

    interface AnimationProgressListener {
        fun onProgress(progress: Float)
        fun onPaused(tag: String?)
        fun onAnimationEnd(animation: Animation?)
        fun onAnimationRepeat(animation: Animation?)
        fun onAnimationStart(animation: Animation?)
    }

    private var interpolatedTime: Float = 0f
    private var remainingDuration: Float = 0f
    private var paused: Boolean = false
    private var pauseAt: Int = 0
    private var pausedMargin: Int = 0
    private var pauseTag: String? = null
    private var currentMargin: Int = 0
    private var listener: AnimationProgressListener? = null

    init {
        setAnimationListener(this)
    }

    fun getCurrentMargin(): Int = currentMargin

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // The view's layout params must be MarginLayoutParams, or this cast throws.
        currentMargin = (startMargin + (endMargin - startMargin) * interpolatedTime).toInt()
        (view.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = currentMargin
        view.requestLayout()
        this.interpolatedTime = interpolatedTime

        // Progress is truncated to a whole percent, so 0.457 gives 45, and the pause fires on the
        // first frame at or past the armed percent; the flag is cleared first so it fires once.
        if (paused && (interpolatedTime * 100).toInt() >= pauseAt) {
            paused = false
            this.pauseAt = 0
            pause()
            listener?.onPaused(pauseTag)
        }
        listener?.onProgress(interpolatedTime)
    }

    fun setListener(listener: AnimationProgressListener) {
        this.listener = listener
    }

    private fun pause() {
        // With a duration of 1000 at 0.4, this gives 1000 - 1000*40/100 = 600 ms left.
        remainingDuration = (duration - (duration * (this.interpolatedTime * 100).roundToInt() / 100)).toFloat()
        pausedMargin = (view.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
        cancel()
    }

    fun pauseAt(percent: Int, pauseTag: String) {
        pauseAt = percent
        this.pauseTag = pauseTag
        paused = true
    }

    fun resume() {
        startMargin = pausedMargin.toFloat()
        setDuration(remainingDuration.toInt().toLong())
        view.startAnimation(this)
    }

    // AnimationListener implementation
    override fun onAnimationEnd(animation: Animation) {
        listener?.onAnimationEnd(animation)
    }

    override fun onAnimationRepeat(animation: Animation) {
        listener?.onAnimationRepeat(animation)
    }

    override fun onAnimationStart(animation: Animation) {
        listener?.onAnimationStart(animation)
    }
}
