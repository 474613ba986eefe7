/*
 * Shows a decorative rays image that spins once a minute without end and can be tinted or
 * color-animated. The rotation is built once in init and started from init and on window attach.
 * It is cancelled and reset on detach, and RaysAnimationListener receives its events. The view is
 * excluded from accessibility.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.util.ViewAnimations

class RaysView constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    private val spinAnimation: RotateAnimation

    init {
        inflate(context, R.layout.rays_view, this)
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)

        // The pivot is the view's center, at 0.5 of its own width and height. A linear full turn
        // every 60000 ms keeps the speed constant, and fill-after holds the last angle.
        spinAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        spinAnimation.setDuration(60000L)
        spinAnimation.setRepeatMode(Animation.RESTART)
        spinAnimation.setRepeatCount(Animation.INFINITE)
        spinAnimation.setInterpolator(LinearInterpolator())
        spinAnimation.setFillAfter(true)
        spinAnimation.setFillEnabled(true)

        spinAnimation.setAnimationListener(RaysAnimationListener(this))
        startSpinningIfIdle()
    }

    fun animateTintTo(fromColor: Int, toColor: Int) {
        val imageView = findViewById<ImageView>(R.id.raysImage)
        val colorAnimator =
            ViewAnimations.createImageColorAnimator(imageView, fromColor, toColor)

        colorAnimator.start()
    }

    fun startSpinning() {
        findViewById<ImageView>(R.id.raysImage).startAnimation(spinAnimation)
    }

    /**
     * While this is true, startSpinningIfIdle returns without restarting the rotation.
     */
    var animationRunning: Boolean = false

    fun startSpinningIfIdle() {
        if (animationRunning == true) {
            return
        }

        startSpinning()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startSpinningIfIdle()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling and then resetting clears the animation's progress, so the next attach starts
        // from 0 degrees.
        spinAnimation.cancel()
        spinAnimation.reset()
    }

    fun setColorBlend(color: Int) {
        val imageView = findViewById<ImageView>(R.id.raysImage)

        // A single-color tint list replaces any tint the image already had.
        imageView.setImageTintList(ColorStateList.valueOf(color))
    }
}
