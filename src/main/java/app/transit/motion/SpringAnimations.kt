/*
 * Applies the shared default stiffness and damping ratio from ViewAnimations.Presets.
 */
package app.transit.motion

import androidx.dynamicanimation.animation.SpringAnimation

fun SpringAnimation.applyDefaultSpring() {
    spring.stiffness = ViewAnimations.Presets.springStiffness
    spring.dampingRatio = ViewAnimations.Presets.springDampingRatio
}
