/*
 * Lays out a leg's sections side by side in legsContainer, reusing existing TimebarLegSectionView
 * children and removing any extras, then hands the leg's tags to tagsView. Each section's width is
 * its weight converted from dp to pixels, and its left margin is the sum of the widths before it.
 * A single section instead fills the container.
 */
package com.calvalio.droid.trip_planner.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.SpringAnimation
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarLeg
import com.calvalio.droid.shared.util.DimensionUtils
import app.ui.binding.TimebarTripLegBinding
import kotlin.math.roundToInt
import app.transit.motion.AnimationGroup
import app.transit.motion.ViewAnimations
import app.transit.motion.applyDefaultSpring

class TimebarLegView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private val binding = TimebarTripLegBinding.inflate(LayoutInflater.from(context), this)

    init {
        binding.legsContainer.background = ContextCompat.getDrawable(context, R.drawable.timebar_leg_background)
        clipToPadding = false
        clipChildren = false
        // This makes getChildDrawingOrder below take effect.
        setChildrenDrawingOrderEnabled(true)
    }

    /**
     * Lays out one section view per leg section
     */
    fun setLeg(leg: TimebarLeg, animated: Boolean, position: Int, animationQueue: AnimationGroup?) {
        val sectionsCount = leg.sections.size
        val viewsCount = binding.legsContainer.childCount
        when {
            sectionsCount < viewsCount -> {
                var i = sectionsCount
                // Removes the surplus views from the end. For example, 2 sections and 5 views make
                // three removals at index 2, which leaves 2 views.
                while (i++ < viewsCount) {
                    binding.legsContainer.removeViewAt(sectionsCount)
                }
            }
        }
        var left = 0
        repeat(leg.sections.size) { i ->
            val section = leg.sections[i]!!
            val width = if (leg.sections.size == 1) LayoutParams.MATCH_PARENT else DimensionUtils.dpToPixels(section.weight.toFloat(), context).roundToInt()
            // The child at index i is reused, or a new section view is created and appended. If
            // the child is not a section view, the cast gives null and the nullable calls below
            // are skipped.
            val childAt = (binding.legsContainer.getChildAt(i) ?: TimebarLegSectionView(context).also { binding.legsContainer.addView(it) }) as? TimebarLegSectionView
            // Springs are used only when there are several sections. A single section gets its
            // layout params set directly.
            if (animated && leg.sections.size > 1) {
                SpringAnimation(childAt, ViewAnimations.widthProperty, width.toFloat())
                    .apply { applyDefaultSpring() }
                    .run { start() }
                SpringAnimation(childAt, ViewAnimations.marginLeftProperty, left.toFloat())
                    .apply { applyDefaultSpring() }
                    .run { start() }
            } else {
                childAt?.layoutParams = FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT).apply { leftMargin = left }
            }

            childAt?.setSection(section, animated, position, animationQueue)
            // For example, weights 30 and 50 at density 2 place the first section at left 0 with
            // width 60, and the second at left 60 with width 100.
            left += width
        }
        leg.tags?.let {
            // The tags view gets the leg duration, treated as dp, converted to pixels.
            binding.tagsView.setTags(it, DimensionUtils.dpToPixels(leg.duration.toFloat(), context).roundToInt())
        }
    }

    override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        // The order is reversed: with 3 children, drawing step 0 draws child 2, so child 0 is
        // drawn last and appears on top.
        return childCount - i - 1
    }
}
