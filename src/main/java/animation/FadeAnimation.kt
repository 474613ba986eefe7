/*
 * Fades a view by linearly interpolating its alpha between the start and end values on each frame,
 * setting the alpha directly and posting a redraw instead of using the Transformation.
 */
package animation

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class FadeAnimation(
    private var toView: View,
    private var startAlpha: Float,
    private var endAlpha: Float
) : Animation() {

    override fun willChangeBounds(): Boolean = false

    override fun willChangeTransformationMatrix(): Boolean = false

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val alpha = startAlpha + (endAlpha - startAlpha) * interpolatedTime
        toView.alpha = alpha
        toView.postInvalidateOnAnimation()
    }
}
