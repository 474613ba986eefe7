/*
 * Shows a running rewards total and a "+N" badge, and builds the animation that counts the total
 * up to its new value. animateRewards sets the text to the old total, sizes the view for the new
 * one, and returns an unstarted AnimatorSet. In that set the badge fades and slides up, then the
 * count runs, then the text scales back to normal. The caller must start the returned set.
 * floating only changes the background and the width reserve.
 */
package com.calvalio.droid.shared.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.calvalio.CAL.R
import com.calvalio.droid.shared.conts.EaseConst
import com.calvalio.droid.shared.util.AnimationListenerBase
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ViewAnimations
import androidx.core.content.ContextCompat
import animation.EaseInterpolator
import java.text.NumberFormat

class RewardsBubbleLayout : ConstraintLayout {
    /**
     * The scale the total is enlarged to while counting. playEntranceAnimation brings it back to
     * 1.
     */
    private val scaleFactor: Float = 1.125F
    private var floating = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_rewards_bubble, this)
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.RewardBubbleLayout)
            elevation = 25.0f
            // Attribute index 0. Elevation, background and floating are only set when attrs is
            // non-null, so a view built without attributes keeps the default elevation and
            // background.
            floating = a.getBoolean(0, false)
            background = if (floating) {
                ContextCompat.getDrawable(context, R.drawable.rounded_ripple_floating_button)
            } else {
                ContextCompat.getDrawable(context, R.drawable.rounded_ripple_white_background)
            }
            a.recycle()
        }
    }

    private fun playEntranceAnimation() {
        AnimatorSet().apply {
            playTogether(ViewAnimations.createScaleAnimators(findViewById(R.id.rewards_text_view), 1f))
            start()
        }
    }

    private fun createCountAnimator(from: Int, to: Int): Animator {
        // The enlarged scale is applied as soon as the animator is built, not when it starts, so
        // the text already looks bigger during the start delays.
        findViewById<TextView>(R.id.rewards_text_view).scaleX = scaleFactor
        findViewById<TextView>(R.id.rewards_text_view).scaleY = scaleFactor

        return ViewAnimations.createNumberAnimator(findViewById(R.id.rewards_text_view), from, to).apply {
            addListener(object : AnimationListenerBase() {
                override fun onAnimationEnd(animation: Animator) {
                    playEntranceAnimation()
                }

                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    // Nothing to do when the count starts.
                }
            })
        }
    }

    private fun setRewardedPoints(rewardedPoints: Int) {
        findViewById<TextView>(R.id.rewarded_points_text_view).text = "+${rewardedPoints}"
    }

    fun animateRewards(userRewards: Int, rewardedPoints: Int): Animator {
        val text = NumberFormat.getInstance().format(userRewards)
        val textWidth = TextPaint().apply {
            textSize = context.resources.getDimension(R.dimen.crowd_stats)
            typeface = findViewById<TextView>(R.id.rewards_text_view).typeface
        }.measureText(text).let { Math.ceil(it.toDouble()).toInt() }
        val gutter = context.resources.getDimension(R.dimen.five_o_padding).toInt()
        if (floating) {
            // Floating bubbles reserve 4 dp more than the plain gutter.
            findViewById<TextView>(R.id.rewards_text_view).width = textWidth + gutter + DimensionUtils.dpToPixelsInt(4, context)
        } else {
            findViewById<TextView>(R.id.rewards_text_view).width = textWidth + gutter
        }

        // Example: userRewards 1250 and rewardedPoints 50 show the old total 1200, formatted for
        // the default locale, and a "+50" badge, then count up to 1250.
        val previousRewards = userRewards - rewardedPoints
        findViewById<TextView>(R.id.rewards_text_view).text = NumberFormat.getInstance().format(previousRewards)

        setRewardedPoints(rewardedPoints)

        val offsetY: Float = DimensionUtils.dpToPixelsInt(10, context).toFloat()
        // The badge starts hidden and 10 dp low so pointsFade and pointsTranslate can bring it to
        // full alpha and its resting position.
        findViewById<TextView>(R.id.rewarded_points_text_view).alpha = 0F
        findViewById<TextView>(R.id.rewarded_points_text_view).translationY = offsetY

        val pointsFade = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.rewarded_points_text_view), View.ALPHA, 1F).apply {
            interpolator = EaseInterpolator(EaseConst.CIRC_OUT)
            duration = 400
        }
        val pointsTranslate = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.rewarded_points_text_view), View.TRANSLATION_Y, 0F).apply {
            interpolator = EaseInterpolator(EaseConst.CIRC_OUT)
            duration = 400
        }

        val rewardsCountAnimator = createCountAnimator(previousRewards, userRewards).apply {
            startDelay = 100
        }

        // Timeline from start: a 500 ms delay, then the 400 ms badge, then the count after its own
        // 100 ms delay, then the entrance scale when the count ends.
        return AnimatorSet().apply {
            startDelay = 500
            play(pointsFade).with(pointsTranslate).before(rewardsCountAnimator)
        }
    }
}
