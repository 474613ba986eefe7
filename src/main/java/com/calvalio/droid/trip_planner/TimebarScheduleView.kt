/*
 * Shows a horizontally scrolling schedule of trip-planner cells: a RecyclerView fed by a
 * TripPlanAdapter, drawn over a grid background drawable that fades in and out. Each call to
 * showTripPlannerResults or showAlternativeTripPlans hands the adapter an action callback and a
 * list of cells, then updates the background from the grid. The stored trip planner results
 * trigger an automatic horizontal scroll after every completed layout pass. That scroll is queued
 * as a one-shot global layout listener and is skipped once a move gesture has been seen, until
 * results arrive with everything disabled. Horizontal scroll offsets go back to the adapter
 * through updateTranslation.
 */
package com.calvalio.droid.trip_planner

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drawables.TimebarBackgroundDrawable
import app.ui.binding.TimebarScheduleViewBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.alternative_trip_plan.AlternativeTripPlans
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarGrid
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerResults
import com.calvalio.droid.shared.ui.HorizontalScrollView
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.trip_planner.adapter.TripPlanAdapter
import androidx.core.content.ContextCompat
import kotlin.math.max
import kotlin.math.roundToInt
import app.touch.ViewUtils.screenWidth

public final class TimebarScheduleView(context: Context, attributeSet: AttributeSet?) : HorizontalScrollView(
    context,
    attributeSet
) {
    private val binding: TimebarScheduleViewBinding = TimebarScheduleViewBinding.inflate(
        LayoutInflater.from(context), this
    )
    /**
     * The one background fade animation; every new fade cancels the previous one first, so two
     * animators never drive the drawable's alpha at the same time.
     */
    private var animator: ObjectAnimator? = null
    protected var timebarsAdapter: TripPlanAdapter = TripPlanAdapter()
    /**
     * Set only by showTripPlannerResults; its ratio is the offset scrolled to after each completed
     * layout pass.
     */
    private var tripPlannerResults: TripPlannerResults? = null
    /**
     * Set by a move gesture and cleared only when results arrive with isAllDisabled; while it is
     * true, no auto-scroll is queued.
     */
    private var userTouched: Boolean = false

    /**
     * One-shot listener that scrolls its view horizontally to a dp offset converted to pixels; the
     * vertical position stays 0.
     */
    class ScrollAfterLayoutListener(private val view: View, private val offset: Double) : ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Layout passes before the view has a positive measured width and height are ignored, and
         * the listener stays registered until one arrives.
         */
        override fun onGlobalLayout() {
            if (this.view.getMeasuredWidth() <= 0 || this.view.getMeasuredHeight() <= 0) {
                return
            }
            // Removed before scrolling so each queued listener scrolls once rather than on every
            // later layout. The converted offset is rounded and clamped at 0, so a pixel value of
            // 240.4 scrolls to 240 and -3.6 scrolls to 0.
            this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this)
            (this.view as TimebarScheduleView).scrollTo(
                max(
                    0,
                    DimensionUtils.dpToPixels(this.offset.toFloat(), this.view.getContext()).roundToInt()
                ),
                0
            )
        }
    }

    init {
        setClipChildren(false)
        setOverScrollMode(View.OVER_SCROLL_NEVER)
        setBackgroundColor(ContextCompat.getColor(context, R.color.background_level_1))
        // Each completed RecyclerView layout queues a scroll to the stored results' ratio, so the
        // position is applied after newly submitted cells are laid out.
        val layoutManager = object : LinearLayoutManager(context) {
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
                val results = this@TimebarScheduleView.tripPlannerResults
                if (results != null) {
                    scrollWhenLaidOut(results.ratio)
                }
            }

            // The recycler never scrolls vertically itself.
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        this.binding.recyclerView.setAdapter(this.timebarsAdapter)
        this.binding.recyclerView.setLayoutManager(layoutManager)
        // With no item animator, submitted cell changes appear without change animations.
        this.binding.recyclerView.setItemAnimator(null as RecyclerView.ItemAnimator?)
        // Keeps the content at least as wide as the screen even when there are few cells.
        this.binding.recyclerView.setMinimumWidth(context.screenWidth)
        this.timebarsAdapter.setLeftPadding(
            this.binding.recyclerView.getResources().getDimensionPixelSize(R.dimen.material_margin)
        )
    }

    // Scrolls to the given offset once measured, unless the user has already scrolled by hand.
    private fun scrollWhenLaidOut(offset: Double) {
        if (this.userTouched) {
            return
        }
        this.viewTreeObserver.addOnGlobalLayoutListener(ScrollAfterLayoutListener(this, offset))
    }

    /**
     * A non-null grid shows or keeps the timebar drawable and applies the grid. A null grid fades
     * out any existing background and then removes it.
     */
    private fun setTimebarBackground(grid: TimebarGrid?) {
        if (grid != null) {
            var background = this.binding.recyclerView.getBackground()
            // Only a missing or different background gets a new drawable, which fades from alpha 0
            // to 255 over 250 ms.
            if (background !is TimebarBackgroundDrawable) {
                background = TimebarBackgroundDrawable(this.context)
                ViewCompat.setBackground(this.binding.recyclerView, background)
                this.animator?.cancel()
                this.animator = ObjectAnimator.ofInt(background, "alpha", 0, 255)
                this.animator?.setDuration(250)
                this.animator?.setInterpolator(LinearInterpolator())
                this.animator?.start()
            } else if (this.animator?.isRunning == true) {
                this.animator?.removeAllListeners()
                this.animator?.cancel()
                this.animator = ObjectAnimator.ofInt(background, "alpha", background.alpha, 255)
                this.animator?.setDuration(250)
                this.animator?.setInterpolator(LinearInterpolator())
                this.animator?.start()
            }
            // The grid is applied on every non-null call, whether or not a fade was started.
            background.setGrid(grid, this.binding.recyclerView.getContext())
        } else {
            val background = this.binding.recyclerView.getBackground()
            if (background != null) {
                this.animator?.cancel()
                // The fade-out always starts from 255, whatever the drawable's current alpha.
                this.animator = ObjectAnimator.ofInt(background, "alpha", 255, 0)
                this.animator?.setDuration(250)
                this.animator?.setInterpolator(LinearInterpolator())
                this.animator?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animator: Animator) {
                    }

                    // Runs when the fade-out finishes, leaving neither a background nor a stored
                    // animator.
                    override fun onAnimationEnd(animator: Animator) {
                        this@TimebarScheduleView.animator = null
                        ViewCompat.setBackground(this@TimebarScheduleView.binding.recyclerView, null)
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }
                })
                this.animator?.start()
            }
        }
    }

    fun showAlternativeTripPlans(
        alternativeTripPlans: AlternativeTripPlans,
        userPerformedAction: (Long) -> Unit
    ) {
        // The same adapter serves both kinds of content; only the callback, cells and grid change.
        this.timebarsAdapter.userPerformedAction = userPerformedAction
        this.timebarsAdapter.submitCells(alternativeTripPlans.tripPlannerCells)
        setTimebarBackground(alternativeTripPlans.timebarGrid)
    }

    fun showTripPlannerResults(
        tripPlannerResults: TripPlannerResults,
        userPerformedAction: (Long) -> Unit
    ) {
        // Storing the results lets the next completed layout scroll to their ratio.
        this.tripPlannerResults = tripPlannerResults
        // Results with everything disabled re-enable auto-scrolling even after the user has
        // scrolled by hand.
        if (tripPlannerResults.isAllDisabled) {
            this.userTouched = false
        }
        this.timebarsAdapter.userPerformedAction = userPerformedAction
        this.timebarsAdapter.submitCells(tripPlannerResults.tripPlannerCells)
        setTimebarBackground(tripPlannerResults.grid)
    }

    public override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        // A negative x is clamped to 0 before being forwarded with the recycler view.
        this.timebarsAdapter.updateTranslation(max(x, 0), this.binding.recyclerView)
    }

    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        // A move gesture means the user scrolled by hand
        if (motionEvent != null && motionEvent.action == 2) {
            this.userTouched = true
        }
        // The event is always passed on so the view still scrolls; the flag only affects later
        // auto-scrolls.
        return super.onTouchEvent(motionEvent)
    }
}
