/*
 * Binds one trip plan row: its texts, spoken description, timebar, loading skeleton, separator,
 * tags and tap action. Layout changes are made on a ConstraintSet cloned from the row and applied
 * all at once. When the same row position is bound again and its timebar has animated legs, the
 * timebar updates with animation and its left margin springs to the new value, both inside one
 * AnimationGroup. While that group runs, further updates for the row wait in pendingCells, and the
 * oldest is bound when the group ends. Binding a different position drops the queue.
 */
package com.calvalio.droid.trip_planner.adapter

import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import androidx.dynamicanimation.animation.SpringAnimation
import app.drawables.DashedLineDrawable
import app.transit.motion.AnimationGroup
import app.transit.motion.ViewAnimations
import app.transit.motion.applyDefaultSpring
import app.ui.binding.TripPlanCellBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.timebar.Timebar
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarLeftMargin
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlanCell
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerCell
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.SmartStringFormatter
import views.ViewClickUtils

class TripPlanCellHolder private constructor(
    private val binding: TripPlanCellBinding,
    private val userPerformedAction: (Long) -> Unit
) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * The last cell bound. Its position decides whether the next bind updates the same row or
     * starts a fresh one.
     */
    private var boundCell: TripPlanCell? = null
    /**
     * Cells that arrived while an animation group was running, oldest first.
     */
    private var pendingCells = ArrayList<TripPlanCell>()
    /**
     * True from the moment an animation group starts until its onEnd runs.
     */
    private var deferred = false

    init {
        binding.waitDotsImageView.setImageDrawable(DashedLineDrawable(itemView.context))
    }

    fun bind(item: TripPlanCell) {
        val doAnimation: Boolean
        // A first bind, or a recycled holder now showing another position, never animates and
        // forgets cells queued for the old row.
        if (boundCell == null || boundCell!!.position != item.position) {
            boundCell = null
            pendingCells.clear()
            doAnimation = false
        } else if (item.timebar.hasAnimatedLegs()) {
            // Cells arriving while an animation runs are bound once it ends
            if (deferred) {
                pendingCells.add(item)
                return
            }
            doAnimation = true
        } else {
            doAnimation = false
        }

        // Animations in the group start after a 2000 ms delay; both the timebar update and the
        // margin spring below are added to it.
        val animationGroup = AnimationGroup().apply {
            delay = 2000
        }

        SmartStringFormatter.setSmartText(item.leftText, binding.leftTextView)
        SmartStringFormatter.setSmartText(item.rightText, binding.rightTextView)

        val accessibilityLabel = SmartStringFormatter.getContentDescription(item.accessibilityLabel, itemView.context)
        val accessibilityHint = SmartStringFormatter.getContentDescription(item.accessibilityHint, itemView.context)
        // The label and hint are joined with a single space into the row's content description.
        binding.cellLayout.contentDescription = "$accessibilityLabel $accessibilityHint"
        var lineType = TimebarLeftMargin.LineType.NONE
        val leftMargin: Int

        // Without a left margin, the timebar sits at 0 and no dotted line shows. Otherwise the
        // width in dp is converted to pixels: for example, 12 dp on a density-2 screen is about 24
        // px.
        val margin = item.timebar.leftMargin
        if (margin == null) {
            leftMargin = 0
        } else {
            lineType = margin.lineType
            leftMargin = DimensionUtils.dpToPixelsInt(margin.width, itemView.context)
        }

        binding.timebarView.update(item.timebar, doAnimation, animationGroup)
        // The cell's fraction sets the whole row's opacity; for example, 0.5 shows it half
        // transparent.
        binding.root.alpha = item.fraction.toFloat()

        val constraintSet = ConstraintSet()
        // The set starts from the row's current constraints, so anything not changed below stays
        // as it is.
        if (itemView is ConstraintLayout) {
            constraintSet.clone(itemView as ConstraintLayout)
        }

        // When animating, the margin is left as cloned, so the spring below moves it from the old
        // value instead of jumping.
        if (!doAnimation) {
            constraintSet.setMargin(binding.timebarView.id, ConstraintSet.LEFT, leftMargin)
        }

        constraintSet.setVisibility(
            binding.waitDotsImageView.id,
            if (lineType == TimebarLeftMargin.LineType.DOTTED) View.VISIBLE else View.GONE
        )

        if (item.timebar.displayType == Timebar.DisplayType.DETAILED) {
            constraintSet.setMargin(
                binding.timebarView.id,
                ConstraintSet.TOP,
                binding.cellLayout.resources.getDimensionPixelSize(R.dimen.trip_result_timebar_margin_top_detailed)
            )
        } else {
            constraintSet.setMargin(
                binding.timebarView.id,
                ConstraintSet.TOP,
                binding.cellLayout.resources.getDimensionPixelSize(R.dimen.trip_result_timebar_margin_top_thin)
            )
        }

        // While loading, the timebar is INVISIBLE so it keeps its space, and skeleton views stand
        // in for it. Detailed rows show both skeleton texts at the minimum timebar height. Thin
        // rows show only the left one, narrower, at the thin height.
        if (item.loadingState == TripPlannerCell.LoadingState.ENABLED) {
            constraintSet.setVisibility(
                binding.timebarView.id,
                ConstraintSet.INVISIBLE
            )
            constraintSet.setVisibility(
                binding.skeletonView.id,
                ConstraintSet.VISIBLE
            )
            constraintSet.setVisibility(
                binding.skeletonLeftTextView.id,
                ConstraintSet.VISIBLE
            )
            if (item.timebar.displayType == Timebar.DisplayType.DETAILED) {
                constraintSet.constrainHeight(
                    binding.skeletonView.id,
                    binding.cellLayout.resources.getDimensionPixelSize(R.dimen.timebar_minimum_height)
                )
                constraintSet.setVisibility(
                    binding.skeletonRightTextView.id,
                    ConstraintSet.VISIBLE
                )
                constraintSet.constrainWidth(
                    binding.skeletonLeftTextView.id,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.timebar_regular_left_ghost_width)
                )
            } else {
                constraintSet.setVisibility(
                    binding.skeletonRightTextView.id,
                    ConstraintSet.GONE
                )
                constraintSet.constrainWidth(
                    binding.skeletonLeftTextView.id,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.timebar_thin_left_ghost_width)
                )
                constraintSet.constrainHeight(
                    binding.skeletonView.id,
                    binding.cellLayout.resources.getDimensionPixelSize(R.dimen.timebar_thin_height)
                )
            }
        } else {
            constraintSet.setVisibility(binding.timebarView.id, ConstraintSet.VISIBLE)
            constraintSet.setVisibility(binding.skeletonView.id, ConstraintSet.GONE)
            constraintSet.setVisibility(
                binding.skeletonLeftTextView.id,
                ConstraintSet.GONE
            )
            constraintSet.setVisibility(
                binding.skeletonRightTextView.id,
                ConstraintSet.GONE
            )
        }
        constraintSet.setVisibility(
            binding.separator.id,
            if (item.separatorState == TripPlannerCell.SeparatorState.VISIBLE) View.VISIBLE else View.GONE
        )
        val tags = item.tags
        // Null tags hide the tags view; otherwise the tags are set before the view is shown.
        if (tags == null) {
            constraintSet.setVisibility(
                binding.tagsView.id,
                ConstraintSet.GONE
            )
        } else {
            binding.tagsView.setTags(tags)
            constraintSet.setVisibility(
                binding.tagsView.id,
                ConstraintSet.VISIBLE
            )
        }

        // None of the edits above take effect until here, and they are applied only when the root
        // is a ConstraintLayout.
        if (itemView is ConstraintLayout) {
            constraintSet.applyTo(itemView as ConstraintLayout)
        }

        if (doAnimation) {
            val marginLayoutParams =
                binding.timebarView.layoutParams as? ViewGroup.MarginLayoutParams
            val currentMargin = marginLayoutParams?.leftMargin ?: 0
            // A spring is added only when the margin actually changes, so an unchanged margin adds
            // nothing to the group.
            if (leftMargin != currentMargin) {
                val animator = SpringAnimation(
                    binding.timebarView,
                    ViewAnimations.marginLeftProperty,
                    leftMargin.toFloat()
                )
                animator.applyDefaultSpring()
                animationGroup.add(animator)
            }
        }
        // Recorded before the group starts, so a queued bind is compared against this cell.
        boundCell = item
        // A tap reports the cell's time as a Long. With no time, the listener is cleared so a
        // recycled row does not keep an old action.
        if (item.time != null) {
            ViewClickUtils.setClickListener(binding.root) {
                item.time?.let { userPerformedAction(it.toLong()) }
            }
        } else {
            binding.root.setOnClickListener(null)
        }

        // Only a group that holds animations sets deferred, so a bind without animation never
        // causes later binds to queue.
        if (animationGroup.hasAnimations) {
            animationGroup.onEnd = {
                deferred = false
                pendingCells.removeFirstOrNull()?.let {
                    // The queued cell is bound only while the row is attached. Otherwise it is
                    // dropped, since it has already been removed from the queue.
                    if (binding.cellLayout.isAttachedToWindow) bind(it)
                }
            }
            deferred = true
            animationGroup.start()
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup, userPerformedAction: (Long) -> Unit): TripPlanCellHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = TripPlanCellBinding.inflate(inflater, parent, false)
            return TripPlanCellHolder(binding, userPerformedAction)
        }

    }
}
