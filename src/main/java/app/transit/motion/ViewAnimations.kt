/*
 * Provides FloatPropertyCompat adapters that let SpringAnimation drive a view's layout width or
 * height, its top padding and its margins. It also holds spring presets and ready-made scale and
 * slide effects. Each layout setter assigns the changed params back to the view, which requests a
 * new layout on every animation frame. Presets mirrors the adapters and the shared endMargin, and
 * its default spring values are returned as fixed numbers.
 */
package app.transit.motion

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation

import com.calvalio.droid.shared.util.DimensionUtils

import kotlin.math.roundToInt

object ViewAnimations {
    /**
     * linearWidthProperty writes this into marginEnd on every frame; Presets.endMargin reads and
     * writes this same field.
     */
    var endMargin: Int = 0

    private var cachedConfig: ViewAnimationConfig? = null

    fun getConfig(): ViewAnimationConfig? = cachedConfig

    val heightProperty: FloatPropertyCompat<View> = object : FloatPropertyCompat<View>("height") {
        // The start value is the last measured size, so a view that has not yet been measured
        // starts from 0.
        override fun getValue(view: View): Float = view.measuredHeight.toFloat()

        override fun setValue(view: View, value: Float) {
            val params = view.layoutParams
            // The value is rounded to the nearest pixel, so 120.6 becomes 121.
            params.height = value.roundToInt()
            view.layoutParams = params
        }
    }

    val widthProperty: FloatPropertyCompat<View> = object : FloatPropertyCompat<View>("width") {
        override fun getValue(view: View): Float = view.measuredWidth.toFloat()

        override fun setValue(view: View, value: Float) {
            val params = view.layoutParams
            params.width = value.roundToInt()
            view.layoutParams = params
        }
    }

    /**
     * Touches only LinearLayout params. The width truncates (120.9 becomes 120), the height is
     * forced to MATCH_PARENT and endMargin is applied as marginEnd. Any other params are assigned
     * back unchanged.
     */
    val linearWidthProperty: FloatPropertyCompat<View> = object : FloatPropertyCompat<View>("width") {
        override fun getValue(view: View): Float = view.measuredWidth.toFloat()

        override fun setValue(view: View, value: Float) {
            val params = view.layoutParams
            if (params is LinearLayout.LayoutParams) {
                params.width = value.toInt()
                params.height = LinearLayout.LayoutParams.MATCH_PARENT
                params.marginEnd = endMargin
            }
            view.layoutParams = params
        }
    }

    /**
     * Only the top padding moves, rounded like the size properties; the left, right and bottom
     * padding stay as they are.
     */
    val paddingTopProperty: FloatPropertyCompat<View> = object : FloatPropertyCompat<View>("paddingTop") {
        override fun getValue(view: View): Float = view.paddingTop.toFloat()

        override fun setValue(view: View, value: Float) {
            view.setPadding(view.paddingLeft, value.roundToInt(), view.paddingRight, view.paddingBottom)
        }
    }

    val marginLeftProperty: FloatPropertyCompat<View> = object : FloatPropertyCompat<View>("marginLeft") {
        // Views whose params carry no margins read as 0.
        override fun getValue(view: View): Float {
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            return params?.leftMargin?.toFloat() ?: 0f
        }

        override fun setValue(view: View, value: Float) {
            val params = view.layoutParams
            // Only these four param types receive the margin; any other type is assigned back
            // unchanged. Values truncate toward zero, so 10.9 gives 10.
            when (params) {
                is FrameLayout.LayoutParams -> params.leftMargin = value.toInt()
                is ConstraintLayout.LayoutParams -> params.leftMargin = value.toInt()
                is LinearLayout.LayoutParams -> params.leftMargin = value.toInt()
                is RelativeLayout.LayoutParams -> params.leftMargin = value.toInt()
            }
            view.layoutParams = params
        }
    }

    val bottomMarginProperty: FloatPropertyCompat<View> = object : FloatPropertyCompat<View>("bottomMargin") {
        override fun getValue(view: View): Float {
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            return params?.bottomMargin?.toFloat() ?: 0f
        }

        // Follows the same rules as the left margin: four param types, truncated values, anything
        // else left unchanged.
        override fun setValue(view: View, value: Float) {
            val params = view.layoutParams
            when (params) {
                is FrameLayout.LayoutParams -> params.bottomMargin = value.toInt()
                is ConstraintLayout.LayoutParams -> params.bottomMargin = value.toInt()
                is LinearLayout.LayoutParams -> params.bottomMargin = value.toInt()
                is RelativeLayout.LayoutParams -> params.bottomMargin = value.toInt()
            }
            view.layoutParams = params
        }
    }

    /**
     * Returns the same bottomMarginProperty instance, exposed as a static getter for Java callers.
     */
    @JvmStatic
    val marginBottomProperty: FloatPropertyCompat<View> get() = bottomMarginProperty

    @JvmStatic
    val horizontalMarginsProperty: FloatPropertyCompat<View> = object : FloatPropertyCompat<View>("horizontalMargins") {
        // Only the left margin is read, because the setter keeps the right margin equal to it.
        override fun getValue(view: View): Float {
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            return params?.leftMargin?.toFloat() ?: 0f
        }

        override fun setValue(view: View, value: Float) {
            val params = view.layoutParams
            when (params) {
                is FrameLayout.LayoutParams -> {
                    params.leftMargin = value.toInt()
                    // The right margin copies the already truncated left value, so both sides
                    // match exactly.
                    params.rightMargin = params.leftMargin
                }
                is ConstraintLayout.LayoutParams -> {
                    params.leftMargin = value.toInt()
                    params.rightMargin = params.leftMargin
                }
                is LinearLayout.LayoutParams -> {
                    params.leftMargin = value.toInt()
                    params.rightMargin = params.leftMargin
                }
                is RelativeLayout.LayoutParams -> {
                    params.leftMargin = value.toInt()
                    params.rightMargin = params.leftMargin
                }
            }
            view.layoutParams = params
        }
    }

    /**
     * Property getters here return the outer object's instances, and endMargin reads and writes
     * the outer field.
     */
    object Presets {
        val config: ViewAnimationConfig? get() = ViewAnimations.getConfig()

        val springDampingRatio: Float
            get() {
                config
                // The result is 0.92 whatever config holds.
                return 0.92f
            }

        val springStiffness: Float
            get() {
                config
                // The result is 320 whatever config holds.
                return 320f
            }

        val heightProperty: FloatPropertyCompat<View> get() = ViewAnimations.heightProperty

        val widthProperty: FloatPropertyCompat<View> get() = ViewAnimations.widthProperty

        val linearWidthProperty: FloatPropertyCompat<View> get() = ViewAnimations.linearWidthProperty

        val paddingTopProperty: FloatPropertyCompat<View> get() = ViewAnimations.paddingTopProperty

        val marginLeftProperty: FloatPropertyCompat<View> get() = ViewAnimations.marginLeftProperty

        val bottomMarginProperty: FloatPropertyCompat<View> get() = ViewAnimations.bottomMarginProperty

        val horizontalMarginsProperty: FloatPropertyCompat<View> get() = ViewAnimations.horizontalMarginsProperty

        var endMargin: Int
            get() = ViewAnimations.endMargin
            set(value) {
                ViewAnimations.endMargin = value
            }

        /**
         * Scale snaps to 0, then springs back to 1 on both axes with a stiff spring at damping
         * ratio 0.5, so the view overshoots before settling. The two animations are started
         * separately and are not grouped.
         */
        fun popIn(view: View) {
            view.scaleX = 0f
            view.scaleY = 0f
            val scaleXAnim = SpringAnimation(view, DynamicAnimation.SCALE_X, 1.0f)
            scaleXAnim.spring.stiffness = 1500f
            scaleXAnim.spring.dampingRatio = 0.5f
            val scaleYAnim = SpringAnimation(view, DynamicAnimation.SCALE_Y, 1.0f)
            scaleYAnim.spring.stiffness = 1500f
            scaleYAnim.spring.dampingRatio = 0.5f
            scaleXAnim.start()
            scaleYAnim.start()
        }

        /**
         * Starts from 94% scale and uses a soft spring at damping ratio 0.2, giving a wobbly
         * bounce back to full size.
         */
        fun pressIn(view: View) {
            view.scaleX = 0.94f
            view.scaleY = 0.94f
            val scaleXAnim = SpringAnimation(view, DynamicAnimation.SCALE_X, 1.0f)
            scaleXAnim.spring.stiffness = 200f
            scaleXAnim.spring.dampingRatio = 0.2f
            val scaleYAnim = SpringAnimation(view, DynamicAnimation.SCALE_Y, 1.0f)
            scaleYAnim.spring.stiffness = 200f
            scaleYAnim.spring.dampingRatio = 0.2f
            scaleXAnim.start()
            scaleYAnim.start()
        }

        /**
         * Only true skips, and only when the view is already VISIBLE; null behaves like false.
         */
        fun slideInFromTop(view: View, skipIfVisible: Boolean? = false) {
            if (skipIfVisible == true && view.visibility == View.VISIBLE) {
                return
            }
            // The current translationY is the resting point. The view starts 150dp above it,
            // converted to pixels for the view's density, and springs back with damping ratio 1,
            // which is critically damped and does not overshoot.
            val finalY = view.translationY
            view.translationY = DimensionUtils.dpToPixels(-150f, view.context)
            // The view is made visible before the spring starts, so the slide shows from its first
            // frame.
            view.visibility = View.VISIBLE
            val anim = SpringAnimation(view, DynamicAnimation.TRANSLATION_Y, finalY)
            anim.spring.stiffness = 200f
            anim.spring.dampingRatio = 1f
            anim.start()
        }
    }

    /**
     * A static entry point for Java callers that forwards to Presets.popIn.
     */
    @JvmStatic
    fun popIn(view: View) = Presets.popIn(view)
}
