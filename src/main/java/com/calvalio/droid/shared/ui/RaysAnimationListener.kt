/*
 * Mirrors an Animation's run state into RaysView.animationRunning, setting it on start and
 * clearing it on end; repeats leave it unchanged.
 */
package com.calvalio.droid.shared.ui

import android.view.animation.Animation

class RaysAnimationListener(private val raysView: RaysView) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        raysView.animationRunning = true
    }

    override fun onAnimationEnd(animation: Animation) {
        raysView.animationRunning = false
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
