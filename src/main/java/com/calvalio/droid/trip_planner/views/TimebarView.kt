/*
 * Draws a timebar as a horizontal row of leg views, one per leg, with each width taken from the
 * leg's duration. update either rebuilds all children at once or, when animated, keeps the
 * existing children and springs each one to its new width. Legs and children are matched by
 * position. Deleted legs shrink to zero and are removed, either after the loop or when their
 * spring ends. Clipping is turned off so animated legs can draw outside their bounds.
 */
package com.calvalio.droid.trip_planner.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.dynamicanimation.animation.SpringAnimation
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.timebar.Timebar
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarLeg
import com.calvalio.droid.shared.util.DimensionUtils
import math.MathUtils
import app.transit.motion.AnimationGroup
import app.transit.motion.ViewAnimations
import app.transit.motion.applyDefaultSpring

class TimebarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var timebar: Timebar? = null

    init {
        orientation = HORIZONTAL
        clipToPadding = false
        clipChildren = false
    }

    fun update(timebar: Timebar, animated: Boolean, animationGroup: AnimationGroup? = null) {
        // Skips the work when the new timebar equals the last one applied.
        if (timebar == this.timebar) {
            return
        }
        val margin = DimensionUtils.dpToPixelsInt(timebar.offset, context)
        // The offset margin is also written into ViewAnimations, where the width animation can
        // read it.
        ViewAnimations.endMargin = margin
        val timebarHeight: Int = when (timebar.displayType) {
            Timebar.DisplayType.THIN -> resources.getDimensionPixelSize(R.dimen.timebar_thin_height)
            Timebar.DisplayType.DETAILED -> resources.getDimensionPixelSize(R.dimen.timebar_minimum_height)
            Timebar.DisplayType.GO -> resources.getDimensionPixelSize(R.dimen.timebar_go_height)
        }
        layoutParams.height = timebarHeight
        // Without animation the row is rebuilt from empty, and the cached timebar is cleared along
        // with the children.
        if (!animated) {
            this.timebar = null
            removeAllViews()
        }
        // Adds one child per leg when rebuilding. When animated, it adds one only for INSERT and
        // NONE legs, on top of the children already present.
        if (childCount < timebar.legs.size) {
            for (leg in timebar.legs) {
                if (animated && leg.animationType != TimebarLeg.AnimationType.INSERT && leg.animationType != TimebarLeg.AnimationType.NONE) {
                    continue
                }
                addView(TimebarLegView(context))
            }
        }
        val toRemove = ArrayList<TimebarLegView>()
        timebar.legs.forEachIndexed { i, leg ->
            val durationPixels = MathUtils.roundToInt(DimensionUtils.dpToPixels(leg.duration.toFloat(), context))
            var width = durationPixels
            // A leg with no child at its position is skipped.
            val view = getChildAt(i) as? TimebarLegView
            if (view == null) {
                // ignore
            } else {
                when (leg.animationType) {
                    TimebarLeg.AnimationType.DELETE -> {
                        width = 0
                        // Without animation, or with no group to run it, the view is only queued
                        // for removal. Removing it here would shift the children still to be
                        // matched by index.
                        if (!animated || animationGroup == null) toRemove.add(view)
                    }

                    TimebarLeg.AnimationType.INSERT,
                    TimebarLeg.AnimationType.UPDATE,
                    TimebarLeg.AnimationType.NONE -> view.setLeg(leg, animated, timebarHeight, animationGroup)

                    else -> {}
                }

                if (animated) {
                    val animator = SpringAnimation(view, ViewAnimations.linearWidthProperty, width.toFloat())
                    animator.applyDefaultSpring()
                    if (leg.animationType == TimebarLeg.AnimationType.DELETE) {
                        // An animated delete removes the view only after it has shrunk to zero
                        // width.
                        animator.addEndListener { _, _, _, _ -> removeView(view) }
                    }
                    animationGroup?.add(animator)
                } else {
                    // Without animation the width is set directly, with the shared offset as end
                    // margin.
                    view.layoutParams =
                        LayoutParams(width, LayoutParams.MATCH_PARENT).apply { marginEnd = margin }
                }
            }
        }
        // Removal happens after the loop so that getChildAt(i) stayed aligned with legs while
        // iterating.
        toRemove.forEach(this::removeView)
        this.timebar = timebar
    }
}
