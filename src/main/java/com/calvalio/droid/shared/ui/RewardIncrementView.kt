/*
 * Shows a short "+N" reward pop next to an icon. showIncrement sets the text, then starts a show
 * animation and a delayed hide animation at the same moment. The show pops the icon in from 70%
 * scale and fades the points text in. The hide waits 2.5 s, then shrinks and fades both back out.
 * Both animations look up their targets by id on each call and keep no state between calls.
 */
package com.calvalio.droid.shared.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.conts.EaseConst
import com.calvalio.droid.shared.util.ColorUtils
import animation.EaseInterpolator

class RewardIncrementView : LinearLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.reward_increment_view, this)
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.RewardIncrementView)
            // Styleable index 1 is the icon drawable and index 0 the text color, which falls back
            // to the theme's colorPrimary. These positions must match the RewardIncrementView
            // styleable array.
            findViewById<ImageView>(R.id.image_view).setImageDrawable(a.getDrawable(1))
            findViewById<TextView>(R.id.points_text_view).setTextColor(a.getColor(0, ColorUtils.resolveThemeColor(context, R.attr.colorPrimary)))
            a.recycle()
        }
    }

    private fun playShowAnimation() {
        findViewById<ImageView>(R.id.image_view).scaleX = 0.7f
        findViewById<ImageView>(R.id.image_view).scaleY = 0.7f
        // Single-value alpha animators start from the view's current alpha. The fade is only
        // visible when the view is below 1, for example after a previous hide left it at 0.
        val textFade = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.points_text_view), View.ALPHA, 1F)
        val appearance = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_view), View.ALPHA, 1f).apply {
            this.duration = 50
            this.interpolator = EaseInterpolator(EaseConst.SINE_IN)
        }
        val scaleX = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_view), View.SCALE_X, 0.7f, 1F).apply {
            this.interpolator = EaseInterpolator(EaseConst.ELASTIC_OUT)
            this.duration = 800
        }
        val scaleY = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_view), View.SCALE_Y, 0.7f, 1F).apply {
            this.interpolator = EaseInterpolator(EaseConst.ELASTIC_OUT)
            this.duration = 800
        }
        AnimatorSet().apply {
            // before() starts textFade when appearance ends, so the text fades in at about 50 ms
            // while the elastic scale runs on to 800 ms.
            this.play(appearance).with(scaleX).with(scaleY).before(textFade)
            this.play(textFade)
        }.start()
    }

    private fun playHideAnimation() {
        val textFade = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.points_text_view), View.ALPHA, 0F).apply {
            this.interpolator = EaseInterpolator(EaseConst.CIRC_OUT)
            this.duration = 300
        }
        val fade = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_view), View.ALPHA, 0F).apply {
            this.interpolator = EaseInterpolator(EaseConst.CIRC_OUT)
            this.duration = 300
        }
        // Shrinks back to 0.7, the same scale the show animation starts from.
        val scaleXPop = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_view), View.SCALE_X, 1f, 0.7F).apply {
            this.interpolator = EaseInterpolator(EaseConst.CIRC_OUT)
            this.duration = 350
            this.startDelay = 50
        }
        val scalePop = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.image_view), View.SCALE_Y, 1f, 0.7F).apply {
            this.interpolator = EaseInterpolator(EaseConst.CIRC_OUT)
            this.duration = 350
            this.startDelay = 50
        }
        AnimatorSet().apply {
            this.play(scaleXPop).with(fade).with(scalePop).with(textFade)
            this.play(textFade)
            // The delay counts from showIncrement. The hide starts at 2500 ms, well after the 800
            // ms show, and the scale ends at 2500 + 50 + 350 = 2900 ms.
            this.startDelay = 2500
        }.start()
    }

    fun showIncrement(amount: Int) {
        findViewById<TextView>(R.id.points_text_view).text = "+${amount}"
        playShowAnimation()
        playHideAnimation()
    }
}
