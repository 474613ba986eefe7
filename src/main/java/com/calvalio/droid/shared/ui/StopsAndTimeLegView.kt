/*
 * Renders one trip leg's start and end stops with their title, subtitle, hint and detail texts,
 * the path graphics between them, and a list of intermediate stops or waypoints that expands and
 * collapses. A caller first calls setCallbacks, then bind with the leg's info and path models,
 * then one of the setupCollapsibleList overloads. Bind records the leg id under which the list's
 * expanded state is later stored. Layout changes go through ConstraintSet objects cloned from
 * stopsAndTimeSection, edited, then applied in one step, so any value not set again carries over
 * from the previous bind. Taps on the list, its label and the title buttons all go to handleClick,
 * which either toggles the list with a short height-and-fade animation or forwards an
 * ActionViewModel to the supplied ActionCallback.
 */
package com.calvalio.droid.shared.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.text.Layout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import app.ui.binding.ContinuationInfoHolderBinding
import app.ui.binding.StopCellHolderBinding

import com.calvalio.CAL.R
import com.calvalio.droid.go.adapter.cells.CellBindings
import com.calvalio.droid.routedetails.adapter.ContinuationViewHolder
import app.stopitem.StopItemViewHolder
import io.reactivex.subjects.PublishSubject
import com.calvalio.droid.shared.model.cpp.ContinuationInfoItem
import com.calvalio.droid.shared.model.cpp.StopPath
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel
import com.calvalio.droid.shared.model.cpp.riding.LegInfoViewModel
import com.calvalio.droid.shared.model.cpp.riding.LegPathViewModel
import com.calvalio.droid.shared.model.cpp.riding.LegViewModel
import com.calvalio.droid.shared.model.cpp.riding.TransitLegViewModel
import com.calvalio.droid.shared.model.cpp.schedule.StopItem
import com.calvalio.droid.shared.util.AnimationListenerBase
import com.calvalio.droid.shared.util.SmartStringFormatter

import androidx.core.content.ContextCompat

import extensions.getOrDefaultValue
import extensions.setOnDebouncedClickListener

import app.servicealert.ActionCallback

/**
 * Uses the two-argument constructor that XML inflation calls; attrs is only passed on to
 * FrameLayout.
 */
class StopsAndTimeLegView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this runs before
     * the properties below. Every findViewById that follows needs this layout already inflated;
     * otherwise the non-null properties would throw.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.leg_stops_and_time_section, this)
    }

    private val listLabel: TextView = findViewById(R.id.listLabel)
    private val collapsibleList: LinearLayout = findViewById(R.id.collapsibleList)
    private val legStartTitleImageView: TransitImageView = findViewById(R.id.legStartTitleImageView)
    private val legStartTitleButton: View = findViewById(R.id.legStartTitleButton)
    private val legStartTitle: TextView = findViewById(R.id.legStartTitle)
    private val legStartSubtitle: TextView = findViewById(R.id.legStartSubtitle)
    private val legStartDetail: TextView = findViewById(R.id.legStartDetail)
    private val legStartHint: TextView = findViewById(R.id.legStartHint)
    private val legEndTitleImageView: TransitImageView = findViewById(R.id.legEndTitleImageView)
    private val legEndTitleButton: View = findViewById(R.id.legEndTitleButton)
    private val legEndTitle: TextView = findViewById(R.id.legEndTitle)
    private val legEndHint: TextView = findViewById(R.id.legEndHint)
    private val legEndSubtitle: TextView = findViewById(R.id.legEndSubtitle)
    private val legEndDetail: TextView = findViewById(R.id.legEndDetail)
    /**
     * Each binder wraps a top path, a stop image, its outline and a bottom path. Origin and
     * destination draw around the start and end stops. The collapsed binder is shown while the
     * list is hidden.
     */
    private val originPathBinder: StopPathBinder = StopPathBinder(
        findViewById(R.id.originTopPath),
        findViewById(R.id.originStopImage),
        findViewById(R.id.originStopOutlineImage),
        findViewById(R.id.originBottomPath)
    )
    private val destinationPathBinder: StopPathBinder = StopPathBinder(
        findViewById(R.id.destinationTopPath),
        findViewById(R.id.destinationStopImage),
        findViewById(R.id.destinationStopOutlineImage),
        findViewById(R.id.destinationBottomPath)
    )
    private val collapsedPathBinder: StopPathBinder = StopPathBinder(
        findViewById(R.id.collapsedTopPath),
        findViewById(R.id.collapsedStopImage),
        findViewById(R.id.collapsedStopOutlineImage),
        findViewById(R.id.collapsedBottomPath)
    )
    private val legNext: TextView = findViewById(R.id.legNext)
    private val legLast: TextView = findViewById(R.id.legLast)
    private val stopsAndTimeSection: ConstraintLayout = findViewById(R.id.stopsAndTimeSection)
    /**
     * The caller owns this map and shares it with the view. It maps a leg id to true when that
     * leg's list is shown, so the choice survives rebinding this view to another leg and back. It
     * is lateinit, so setCallbacks must run before any setup or toggle reads it.
     */
    private lateinit var collapsibleListIsToggleMap: HashMap<String, Boolean>
    /**
     * Receives title-button taps; it is also lateinit and is assigned only by setCallbacks.
     */
    private lateinit var actionClickListener: ActionCallback<ActionViewModel>
    /**
     * Set by bind; toggleCollapsibleList writes the list state under this key, so the key stays ""
     * until bind runs.
     */
    private var currentLegId: String = ""
    /**
     * Holds the only in-flight height animation, so a new toggle can cancel it before starting
     * another.
     */
    private var animator: ValueAnimator? = null

    init {
        // Registered once for the view's lifetime; a tap anywhere on the shown list hides it
        // again.
        collapsibleList.setOnDebouncedClickListener {
            handleClick(it)
        }
    }

    // Dispatches clicks from the list, its label and the title buttons.
    private fun handleClick(view: View) {
        // Views are matched by id, so this one handler serves all four views whose listeners point
        // here.
        when (view.id) {
            // False hides the list and brings the label back, following the parameter naming of
            // toggleCollapsibleList.
            collapsibleList.id -> toggleCollapsibleList(false, true)
            listLabel.id -> {
                // An INVISIBLE label keeps its listener but is ignored here. The label is left
                // INVISIBLE when items exist without label text.
                if (listLabel.visibility == VISIBLE) {
                    toggleCollapsibleList(true, true)
                }
            }
            legStartTitleButton.id -> {
                // startInfoViewModel is lateinit, so a tap before bind would throw. A null type
                // sends no action.
                val type = startInfoViewModel.type
                if (type != null) {
                    // The item is set before onClick so the callback sees this tap's model; the
                    // end branch below does the same with a nullable info model.
                    actionClickListener.setItem(ActionViewModel(type))
                    actionClickListener.onClick(view)
                }
            }
            legEndTitleButton.id -> endInfoViewModel?.type?.let { type ->
                actionClickListener.setItem(ActionViewModel(type))
                actionClickListener.onClick(view)
            }
        }
    }

    /**
     * Kept from the last bind so title taps can read the action type without the caller passing it
     * again.
     */
    private lateinit var startInfoViewModel: LegInfoViewModel
    private var endInfoViewModel: LegInfoViewModel? = null
    fun bind(
        legId: String,
        startInfoViewModel: LegInfoViewModel,
        endInfoViewModel: LegInfoViewModel?,
        pathViewModel: LegPathViewModel?,
        collapsedPathViewModel: StopPath?
    ) {
        currentLegId = legId
        this.startInfoViewModel = startInfoViewModel
        this.endInfoViewModel = endInfoViewModel
        // One ConstraintSet collects every change from the start, end and path bindings, so the
        // section is re-laid out only once, at applyTo below.
        val set = ConstraintSet()
        set.clone(stopsAndTimeSection)
        bindStartLeg(startInfoViewModel, set)
        bindEndLeg(endInfoViewModel, set)
        // background_level_2 is handed to every path binder; the list cells get the same colour.
        val background = ContextCompat.getColor(context, R.color.background_level_2)
        // A missing collapsed path clears its binder. A missing start path, end path or whole path
        // model hides the matching binder with GONE instead.
        if (collapsedPathViewModel != null) {
            collapsedPathBinder.bind(collapsedPathViewModel, background, set)
        } else {
            collapsedPathBinder.clear(set)
        }
        if (pathViewModel != null) {
            if (pathViewModel.startPath != null) {
                originPathBinder.bind(pathViewModel.startPath, background, set)
            } else {
                originPathBinder.applyVisibility(set, GONE)
            }
            if (pathViewModel.endPath != null) {
                destinationPathBinder.bind(pathViewModel.endPath, background, set)
            } else {
                destinationPathBinder.applyVisibility(set, GONE)
            }
        } else {
            originPathBinder.applyVisibility(set, GONE)
            destinationPathBinder.applyVisibility(set, GONE)
        }
        // Nothing above takes effect until this call, since the helpers only edit the set.
        set.applyTo(stopsAndTimeSection)
    }

    /**
     * Must be called before setupCollapsibleList and before any tap on the list or titles, because
     * both references are lateinit.
     */
    fun setCallbacks(collapsibleListIsToggleMap: HashMap<String, Boolean>, actionClickListener: ActionCallback<ActionViewModel>) {
        this.collapsibleListIsToggleMap = collapsibleListIsToggleMap
        this.actionClickListener = actionClickListener
    }

    /**
     * Fills the list for a transit leg from its stop and continuation items. Example: an empty
     * label with two items leaves the label INVISIBLE but still adds the two cells.
     */
    fun setupCollapsibleList(transitLegViewModel: TransitLegViewModel) {
        val itineraryItems = transitLegViewModel.collapsibleListItineraryItems
        // With neither label text nor items there is nothing to show. The views are hidden
        // directly on the widgets rather than through a ConstraintSet, and the method returns
        // before touching the toggle map.
        if (itineraryItems.listLabel.isEmpty() && itineraryItems.items.isEmpty()) {
            listLabel.visibility = GONE
            listLabel.setOnClickListener(null)
            collapsibleList.removeAllViews()
            collapsibleList.visibility = GONE
            return
        }
        val background = ContextCompat.getColor(context, R.color.background_level_2)
        // The label gets a tap handler only when there are items; otherwise a handler from a
        // previous bind is removed.
        if (itineraryItems.items.isNotEmpty()) {
            listLabel.setOnDebouncedClickListener {
                handleClick(it)
            }
        } else {
            listLabel.setOnClickListener(null)
        }
        if (itineraryItems.listLabel.isNotEmpty()) {
            SmartStringFormatter.setSmartText(itineraryItems.listLabel, listLabel)
        } else {
            // INVISIBLE rather than GONE keeps the label's space. toggleCollapsibleList attaches
            // the origin and destination path ends to the label.
            listLabel.visibility = INVISIBLE
        }
        // Cells from the previous leg are dropped first, so calling this again does not duplicate
        // rows.
        collapsibleList.removeAllViews()
        if (itineraryItems.items.isNotEmpty()) {
            val from = LayoutInflater.from(collapsibleList.context)
            // An item that is neither a StopItem nor a ContinuationInfoItem inflates nothing. Its
            // view stays null, and the background call skips it.
            itineraryItems.items.forEach { item ->
                var view: View? = null
                when (item) {
                    is StopItem -> {
                        // attachToRoot is false, so the list's layout params are used but nothing
                        // is attached yet. The view is added explicitly before the holder binds
                        // it.
                        view = from.inflate(R.layout.collapsing_cell_stop, collapsibleList, false)
                        // Each stop gets a new PublishSubject that nothing in this file subscribes
                        // to.
                        val holder = StopItemViewHolder(StopCellHolderBinding.bind(view), PublishSubject.create())
                        collapsibleList.addView(view)
                        holder.bind(item)
                    }

                    is ContinuationInfoItem -> {
                        view = from.inflate(R.layout.collapsing_continuation_item, collapsibleList, false)
                        val continuationBinding = ContinuationInfoHolderBinding.bind(view)
                        val holder = ContinuationViewHolder(
                            continuationBinding,
                            ContextCompat.getColor(context, R.color.background_level_2)
                        )
                        collapsibleList.addView(continuationBinding.root)
                        holder.bind(item)
                    }
                }
                // Runs after the holder binds, so it is the last background set on each cell here.
                view?.setBackgroundColor(background)
            }
        }
        // The saved state is restored only when there is a label to toggle back to. The default,
        // false, starts with the list hidden and the label showing, without animation.
        if (itineraryItems.listLabel.isNotEmpty()) {
            val collapsed = collapsibleListIsToggleMap.getOrDefaultValue(transitLegViewModel.legId, false)
            toggleCollapsibleList(collapsed, false)
        }
    }

    /**
     * Fills the list for a non-transit leg from its waypoints and uses the leg's detail text as
     * the label.
     */
    fun setupCollapsibleList(legViewModel: LegViewModel) {
        val set = ConstraintSet()
        set.clone(stopsAndTimeSection)
        // There is nothing to show with no detail, no waypoint and no end stop. The end title gets
        // a zero top margin, closing the space of the hidden label and list.
        if (legViewModel.detail.isEmpty() && legViewModel.waypoints.isEmpty() && legViewModel.endInfo == null) {
            set.setVisibility(listLabel.id, GONE)
            listLabel.setOnClickListener(null)
            collapsibleList.removeAllViews()
            set.setVisibility(collapsibleList.id, GONE)
            set.setMargin(
                legEndTitle.id,
                ConstraintSet.TOP,
                0
            )
            set.applyTo(stopsAndTimeSection)
            return
        }
        // A bold end title gets the same five_o_padding top margin that bindStartLeg gives a bold
        // start title.
        legViewModel.endInfo?.let {
            if (it.boldTitle) {
                set.setMargin(
                    legEndTitle.id,
                    ConstraintSet.TOP,
                    context.resources.getDimensionPixelSize(R.dimen.five_o_padding)
                )
            }
        }
        if (legViewModel.waypoints.isNotEmpty()) {
            listLabel.setOnDebouncedClickListener {
                handleClick(it)
            }
        } else {
            listLabel.setOnClickListener(null)
        }
        // With detail text, the label sits below the start subtitle with the regular margin and
        // bottom padding. Without it, the label is INVISIBLE, uses a separate margin and has no
        // bottom padding, but still holds a place for the path ends.
        if (legViewModel.detail.isNotEmpty()) {
            set.setVisibility(listLabel.id, VISIBLE)
            set.connect(
                listLabel.id,
                ConstraintSet.TOP,
                legStartSubtitle.id,
                ConstraintSet.BOTTOM,
                context.resources.getDimensionPixelSize(R.dimen.trip_details_leg_listLabel_margin_top)
            )
            SmartStringFormatter.setSmartText(legViewModel.detail, listLabel)
            listLabel.setPadding(
                listLabel.paddingLeft, listLabel.paddingTop, listLabel.paddingRight,
                context.resources.getDimensionPixelSize(R.dimen.trip_details_legs_padding_bottom)
            )
        } else {
            set.setVisibility(listLabel.id, INVISIBLE)
            set.connect(
                listLabel.id,
                ConstraintSet.TOP,
                legStartSubtitle.id,
                ConstraintSet.BOTTOM,
                context.resources.getDimensionPixelSize(R.dimen.trip_details_leg_listLabel_invisible_margin_top)
            )
            listLabel.setPadding(listLabel.paddingLeft, listLabel.paddingTop, listLabel.paddingRight, 0)
        }
        // The section's constraints are applied before the list is refilled; each waypoint cell
        // below is laid out with its own ConstraintSet.
        set.applyTo(stopsAndTimeSection)
        collapsibleList.removeAllViews()
        if (legViewModel.waypoints.isNotEmpty()) {
            val inflater = LayoutInflater.from(collapsibleList.context)
            // Each waypoint gets a fresh cell_waypoint and its own StopPathBinder over the cell's
            // path images. The layout's root must be a ConstraintLayout for the cast below.
            for (waypoint in legViewModel.waypoints) {
                val view = inflater.inflate(
                    R.layout.cell_waypoint,
                    collapsibleList,
                    false
                )
                collapsibleList.addView(view)
                val childSet = ConstraintSet()
                val cell = view as ConstraintLayout
                childSet.clone(cell)
                StopPathBinder(
                    cell.findViewById(R.id.topPathImage),
                    cell.findViewById(R.id.stopImage),
                    cell.findViewById(R.id.outlineImage),
                    cell.findViewById(R.id.bottomPathImage)
                ).bind(
                    waypoint.stopPath,
                    ContextCompat.getColor(context, R.color.background_level_2),
                    childSet
                )

                val title = cell.findViewById<TextView>(R.id.title)
                SmartStringFormatter.setSmartText(waypoint.stopName, title)
                // Applied after the binder and title are set, so all path changes in the cell land
                // together.
                childSet.applyTo(cell)
            }
        }

        // As with transit legs, the saved state is restored only when label text exists.
        if (legViewModel.detail.isNotEmpty()) {
            val collapsed = collapsibleListIsToggleMap.getOrDefaultValue(legViewModel.legId, false)
            toggleCollapsibleList(collapsed, false)
        }
    }

    // A true [collapsed] shows the list and hides its label; false does the opposite.
    private fun toggleCollapsibleList(collapsed: Boolean, animated: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(stopsAndTimeSection)
        // The state is stored before any layout work, under the id from the last bind.
        collapsibleListIsToggleMap[currentLegId] = collapsed
        // When the list is shown, the origin path's bottom and the destination path's top attach
        // to the list's top. When it is hidden, they attach to the label's top instead.
        if (collapsed) {
            constraintSet.setVisibility(collapsibleList.id, VISIBLE)
            constraintSet.setVisibility(listLabel.id, GONE)
            constraintSet.connect(
                originPathBinder.bottomPathView.id,
                ConstraintSet.BOTTOM,
                collapsibleList.id,
                ConstraintSet.TOP
            )
            constraintSet.connect(
                destinationPathBinder.topPathView.id,
                ConstraintSet.TOP,
                collapsibleList.id,
                ConstraintSet.TOP
            )
        } else {
            constraintSet.setVisibility(listLabel.id, VISIBLE)
            collapsedPathBinder.applyVisibility(constraintSet, VISIBLE)
            constraintSet.connect(
                originPathBinder.bottomPathView.id,
                ConstraintSet.BOTTOM,
                listLabel.id,
                ConstraintSet.TOP
            )
            constraintSet.connect(
                destinationPathBinder.topPathView.id,
                ConstraintSet.TOP,
                listLabel.id,
                ConstraintSet.TOP
            )
        }
        // Measures the list at the screen width minus five_o_padding on each side, with unlimited
        // height, to learn its full content height. Example: a 1080 px screen with 24 px padding
        // gives an exact width of 1032 px.
        val targetWidth = resources.displayMetrics.widthPixels -
                collapsibleList.resources.getDimensionPixelSize(R.dimen.five_o_padding) * 2
        collapsibleList.measure(
            View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Cancelling an Android Animator also calls onAnimationEnd, so a pending
        // CollapseEndListener still runs here. This method then applies its own set, cloned above,
        // at the end.
        animator?.cancel()
        val layoutParams = collapsibleList.layoutParams
        // Expanding grows from the label's height to the measured list height, so the list starts
        // at the size of the label it replaces. Collapsing shrinks from the current height minus
        // the label height down to 0. Example: height 300 and label 60 animate from 240 to 0.
        val fromHeight: Int = if (collapsed) {
            listLabel.height
        } else {
            layoutParams.height - listLabel.height
        }
        val toHeight: Int = if (collapsed) {
            collapsibleList.measuredHeight
        } else {
            0
        }
        // measure above lays nothing out; this call schedules the layout pass that uses the new
        // sizes.
        requestLayout()
        if (animated) {
            animator = ValueAnimator.ofInt(fromHeight, toHeight)
            animator?.addUpdateListener { animation: ValueAnimator ->
                val value = animation.animatedValue as Int
                // Negative steps are skipped. They occur when the start value is negative, such as
                // when the stored height is a LayoutParams constant like WRAP_CONTENT (-2) minus
                // the label height.
                if (value >= 0) {
                    // Reassigning layoutParams makes the list request a new layout on each frame.
                    layoutParams.height = value
                    collapsibleList.layoutParams = layoutParams
                }
                // The list and label cross-fade with the animation's fraction, and the collapsed
                // path fades opposite to the list.
                if (collapsed) {
                    collapsibleList.alpha = animation.animatedFraction
                    listLabel.alpha = 1f - animation.animatedFraction
                    collapsedPathBinder.setContentAlpha(1f - animation.animatedFraction)
                } else {
                    collapsibleList.alpha = 1f - animation.animatedFraction
                    listLabel.alpha = animation.animatedFraction
                    collapsedPathBinder.setContentAlpha(animation.animatedFraction)
                }
            }
            animator?.duration = 100
            // Only collapsing needs a final step: once the height reaches 0, the listener sets the
            // list GONE with a zero height constraint. Expanding leaves the list VISIBLE through
            // the set applied below.
            if (!collapsed) {
                animator?.addListener(CollapseEndListener(constraintSet, this))
            }
            animator?.start()
        } else {
            // Without animation, the final state is written at once. The list gets its target
            // height, full or zero opacity and matching visibility, and the collapsed path shows
            // exactly when the list is hidden.
            layoutParams.height = toHeight
            collapsibleList.layoutParams = layoutParams
            constraintSet.constrainHeight(collapsibleList.id, toHeight)
            constraintSet.setAlpha(collapsibleList.id, if (collapsed) 1F else 0F)
            constraintSet.setVisibility(collapsibleList.id, if (collapsed) VISIBLE else GONE)
            collapsedPathBinder.applyVisibility(constraintSet, if (!collapsed) VISIBLE else GONE)
        }
        // Applied right after the animator starts, so visibility and path connections change at
        // once while only height and alpha animate.
        constraintSet.applyTo(stopsAndTimeSection)
    }

    /**
     * Null end info hides every end-stop view, plus the label and list. The detail becomes
     * INVISIBLE rather than GONE, so it still takes up room.
     */
    private fun bindEndLeg(endInfoViewModel: LegInfoViewModel?, set: ConstraintSet) {
        if (endInfoViewModel != null) {
            if (endInfoViewModel.hint.isNotEmpty()) {
                SmartStringFormatter.setSmartText(endInfoViewModel.hint, legEndHint)
                set.setVisibility(legEndHint.id, VISIBLE)
                // The hint size is fixed at 14sp each time a hint is shown.
                legEndHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            } else {
                set.setVisibility(legEndHint.id, GONE)
            }
            if (endInfoViewModel.image != null) {
                set.setVisibility(legEndTitleImageView.id, VISIBLE)
                legEndTitleImageView.setImageModel(endInfoViewModel.image)
            } else {
                set.setVisibility(legEndTitleImageView.id, GONE)
            }
            // The title also serves as the button's content description. Without a title, the
            // button is hidden and loses its listener.
            if (endInfoViewModel.title.isNotEmpty()) {
                SmartStringFormatter.setSmartTextWithType(endInfoViewModel.title, legEndTitle, TextView.BufferType.NORMAL)
                legEndTitleButton.contentDescription =
                    SmartStringFormatter.getContentDescription(
                        endInfoViewModel.title,
                        context
                    )
                legEndTitle.setTextColor(endInfoViewModel.titleColor.get(context))
                set.setVisibility(legEndTitle.id, VISIBLE)
                bindActionButton(
                    legEndTitleButton,
                    legEndTitleImageView,
                    legEndTitle,
                    endInfoViewModel,
                    set
                ) {
                    handleClick(
                        it
                    )
                }
            } else {
                set.setVisibility(legEndTitle.id, GONE)
                set.setVisibility(legEndTitleButton.id, GONE)
                legEndTitleButton.setOnClickListener(null)
            }
            if (endInfoViewModel.subtitle.isNotEmpty()) {
                SmartStringFormatter.setSmartText(endInfoViewModel.subtitle, legEndSubtitle)
                set.setVisibility(legEndSubtitle.id, VISIBLE)
            } else {
                set.setVisibility(legEndSubtitle.id, GONE)
            }
            // The detail text is bound by CellBindings, which receives the same set.
            CellBindings.bindText(context, endInfoViewModel, legEndDetail, set)
        } else {
            set.setVisibility(listLabel.id, GONE)
            set.setVisibility(collapsibleList.id, GONE)
            set.setVisibility(legEndHint.id, GONE)
            set.setVisibility(legEndTitle.id, GONE)
            set.setVisibility(legEndSubtitle.id, GONE)
            set.setVisibility(legEndDetail.id, INVISIBLE)
            set.setVisibility(legEndTitleButton.id, GONE)
            set.setVisibility(legEndTitleImageView.id, GONE)
        }
    }

    /**
     * Mirrors bindEndLeg for the start stop but always runs, since start info is required. It also
     * shows legNext from the detail subtitle and shows legLast when the info's collapsed flag is
     * set.
     */
    private fun bindStartLeg(legInfoViewModel: LegInfoViewModel, set: ConstraintSet) {
        CellBindings.bindText(context, legInfoViewModel, legStartDetail, set)
        if (legInfoViewModel.detailSubtitle.isNotEmpty()) {
            SmartStringFormatter.setSmartTextWithFlags(legInfoViewModel.detailSubtitle, legNext, false, true)
            set.setVisibility(legNext.id, VISIBLE)
        } else {
            set.setVisibility(legNext.id, VISIBLE)
            set.setVisibility(legNext.id, GONE)
        }

        if (legInfoViewModel.collapsed) {
            set.setVisibility(legLast.id, VISIBLE)
        } else {
            set.setVisibility(legLast.id, GONE)
        }

        if (!TextUtils.isEmpty(legInfoViewModel.hint)) {
            SmartStringFormatter.setSmartText(legInfoViewModel.hint, legStartHint)
            set.setVisibility(legStartHint.id, VISIBLE)
            legStartHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        } else {
            set.setVisibility(legStartHint.id, GONE)
        }

        if (legInfoViewModel.image != null) {
            set.setVisibility(legStartTitleImageView.id, VISIBLE)
            legStartTitleImageView.setImageModel(legInfoViewModel.image)
        } else {
            set.setVisibility(legStartTitleImageView.id, GONE)
        }

        if (!TextUtils.isEmpty(legInfoViewModel.title)) {
            SmartStringFormatter.setSmartTextWithType(legInfoViewModel.title, legStartTitle, TextView.BufferType.NORMAL)
            legStartTitle.setTextColor(legInfoViewModel.titleColor.get(context))
            set.setVisibility(legStartTitle.id, VISIBLE)
        } else {
            set.setVisibility(legStartTitle.id, GONE)
        }
        // Called even when the title is empty, so the button state always follows boldTitle.
        bindActionButton(legStartTitleButton, legStartTitleImageView, legStartTitle, legInfoViewModel, set) { handleClick(it) }

        // Both branches set the margin because the set starts from the last bind's constraints; a
        // bold title is pushed down by five_o_padding.
        if (legInfoViewModel.boldTitle) {
            set.setMargin(
                legStartTitle.id,
                ConstraintSet.TOP,
                context.resources.getDimensionPixelSize(R.dimen.five_o_padding)
            )
        } else {
            set.setMargin(legStartTitle.id, ConstraintSet.TOP, 0)
        }

        if (!TextUtils.isEmpty(legInfoViewModel.subtitle)) {
            SmartStringFormatter.setSmartText(legInfoViewModel.subtitle, legStartSubtitle)
            set.setVisibility(legStartSubtitle.id, VISIBLE)
        } else {
            set.setVisibility(legStartSubtitle.id, GONE)
        }
    }

    /**
     * Nested, not inner, so it reaches the view through the passed reference; Kotlin still lets it
     * read the outer class's private views. It re-clones the set at the end, so it starts from the
     * layout as it is after the animation rather than as it was when toggling began.
     */
    class CollapseEndListener(private val constraintSet: ConstraintSet, private val view: StopsAndTimeLegView) : AnimationListenerBase() {
        override fun onAnimationEnd(animation: Animator) {
            constraintSet.clone(view.stopsAndTimeSection)
            constraintSet.constrainHeight(view.collapsibleList.id, 0)
            constraintSet.setVisibility(view.collapsibleList.id, GONE)
            constraintSet.applyTo(view.stopsAndTimeSection)
        }
    }

    /**
     * Styles a title as a tappable button when boldTitle is set, otherwise as plain text.
     * dashSeparation is the title's left padding only when an image sits before it; bold titles
     * without one use title_button_right_padding. Example: with an image and an 8 px
     * dash_separation, the left padding is 8 px in both modes; without an image it is 0 px in
     * plain mode.
     */
    private fun bindActionButton(
        button: View,
        imageView: TransitImageView,
        textView: TextView,
        legInfoViewModel: LegInfoViewModel,
        set: ConstraintSet,
        onTitleClickListener: OnClickListener?
    ) {
        val titleMarginLeft = resources.getDimensionPixelSize(R.dimen.trip_details_title_margin_left)
        val buttonMarginLeft = resources.getDimensionPixelSize(R.dimen.trip_details_leg_image_actionable_margin_left)
        val padding = context.resources.getDimensionPixelSize(R.dimen.trip_details_background_padding)
        val dashSeparation = context.resources.getDimensionPixelSize(R.dimen.dash_separation).takeIf { legInfoViewModel.image != null } ?: 0
        if (legInfoViewModel.boldTitle) {
            set.setVisibility(button.id, VISIBLE)
            val color = ContextCompat.getColor(context, R.color.button_level_3_background)
            // Tints the button's background drawable with button_level_3_background using
            // SRC_ATOP, which colours only its drawn pixels.
            button.background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            set.connect(imageView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, buttonMarginLeft)
            textView.setPadding(
                dashSeparation.takeIf { it != 0 }
                    ?: context.resources.getDimensionPixelOffset(R.dimen.trip_details_title_button_right_padding),
                padding,
                padding,
                padding
            )
            button.setOnClickListener(onTitleClickListener)
            // justificationMode exists only from API 26 (O); older versions keep their default
            // alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                textView.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
            }
        } else {
            set.setVisibility(button.id, GONE)
            set.connect(imageView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, titleMarginLeft)
            textView.setPadding(dashSeparation, 0, 0, 0)
            button.setOnClickListener(null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                textView.justificationMode = Layout.JUSTIFICATION_MODE_NONE
            }
        }
    }
}
