/*
 * Binds an actionable search card into a swipeable row whose taps, long presses, swipe action and
 * right-side action each report a Long through userPerformedAction. Touching the row writes its
 * cell into the shared selectedItem LiveData. Every bound card observes that LiveData and closes
 * its own open swipe when a different value arrives, so touching one row folds back the revealed
 * actions of the others. bind must run for each (re)use of the holder; it swaps the previous
 * observer for a new one tied to the current cell.
 */
package com.calvalio.droid.searchResults.adapter.cells

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import kotlin.Function1
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.ActionableImage
import com.calvalio.droid.shared.model.cpp.search.SearchResultsActionableCardCell
import com.calvalio.droid.shared.ui.SwipeRevealLayout
import com.calvalio.droid.shared.ui.TransitImageView
import com.calvalio.droid.shared.util.SmartStringFormatter
import views.ViewClickUtils

//region Actionable Card
class SearchActionableCard(
    itemView: View,
    private val selectedItem: MutableLiveData<Any?>,
    private val owner: LifecycleOwner
) : RecyclerView.ViewHolder(itemView) {
    /**
     * The observer from the last bind, kept so the next bind can detach it; otherwise an observer
     * comparing against the old cell would close this row's swipe even when its new cell is the
     * selected one.
     */
    private var selectionObserver: Observer<Any?>? = null

    /**
     * Runs for every touch event, not just the first, and returns false so the event still reaches
     * the click, long-click and swipe handling.
     */
    private fun onRowTouch(
        searchActionableCardCell: SearchResultsActionableCardCell,
        view: View,
        e: MotionEvent
    ): Boolean {
        selectedItem.value = searchActionableCardCell
        return false
    }

    /**
     * The comparison uses equals, so a card whose cell equals the selected value stays open; a
     * null value, or any other cell, animates an open layout shut.
     */
    private fun closeSwipeIfNotSelected(
        searchActionableCardCell: SearchResultsActionableCardCell,
        value: Any?
    ) {
        if (value != searchActionableCardCell) {
            if (itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout).isOpened) {
                itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout).close(true)
            }
        }
    }

    /**
     * Reports firstValue converted with toLong rather than handle; returning true consumes the
     * long press so no click follows it.
     */
    private fun onLongClickAction(
        searchActionableCardCell: SearchResultsActionableCardCell,
        userPerformedAction: Function1<in Long, Unit>,
        v: View?,
    ): Boolean {
        searchActionableCardCell.firstValue?.let { userPerformedAction(it.toLong()) };
        return true;
    }

    fun bind(
        searchActionableCardCell: SearchResultsActionableCardCell,
        userPerformedAction: Function1<in Long, Unit>
    ) {
        itemView.findViewById<LinearLayout>(R.id.mainView).setOnTouchListener { view, event ->
            onRowTouch(
                searchActionableCardCell,
                view,
                event
            )
        }
        // A normal tap reports the cell's handle, throttled by ViewClickUtils.
        ViewClickUtils.setThrottledClickListener(itemView.findViewById<LinearLayout>(R.id.mainView)) {
            userPerformedAction(
                searchActionableCardCell.handle
            )
        }
        // Both branches set a long-click listener, which replaces any left by a previous bind of
        // this recycled holder; without firstValue the press is still swallowed by
        // consumeLongClick.
        searchActionableCardCell.firstValue?.let {
            itemView.findViewById<LinearLayout>(R.id.mainView)
                .setOnLongClickListener { v: View ->
                    onLongClickAction(
                        searchActionableCardCell,
                        userPerformedAction,
                        v
                    )
                }
        } ?: run {
            itemView.findViewById<LinearLayout>(R.id.mainView)
                .setOnLongClickListener { view: View? -> consumeLongClick(view) }
        }
        itemView.findViewById<LinearLayout>(R.id.mainView).contentDescription =
            searchActionableCardCell.accessibilityLabel
        // SRC_ATOP keeps the background's shape and alpha but paints it in the cell's color,
        // resolved against the item's context.
        itemView.findViewById<LinearLayout>(R.id.mainView).background.colorFilter =
            PorterDuffColorFilter(
                searchActionableCardCell.backgroundColor.get(itemView.context),
                PorterDuff.Mode.SRC_ATOP
            )
        // Each optional view is set to VISIBLE or GONE in both branches, because a recycled holder
        // keeps the previous cell's visibility.
        searchActionableCardCell.image?.let {
            itemView.findViewById<TransitImageView>(R.id.image).visibility = View.VISIBLE
            itemView.findViewById<TransitImageView>(R.id.image).setImageModel(it)
        } ?: run {
            itemView.findViewById<TransitImageView>(R.id.image).visibility = View.GONE
        }
        searchActionableCardCell.primaryImage?.let {
            itemView.findViewById<TransitImageView>(R.id.primaryImage).visibility = View.VISIBLE
            itemView.findViewById<TransitImageView>(R.id.primaryImage).setImageModel(it)
        } ?: run {
            itemView.findViewById<TransitImageView>(R.id.primaryImage).visibility = View.GONE
        }
        searchActionableCardCell.title?.let {
            itemView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
            SmartStringFormatter.setSmartText(
                it,
                itemView.findViewById<TextView>(R.id.title)
            )
        } ?: run {
            itemView.findViewById<TextView>(R.id.title).visibility = View.GONE
        }
        searchActionableCardCell.subtitle?.let {
            itemView.findViewById<TextView>(R.id.subtitle).visibility = View.VISIBLE
            SmartStringFormatter.setSmartText(
                it,
                itemView.findViewById<TextView>(R.id.subtitle)
            )
        } ?: run {
            itemView.findViewById<TextView>(R.id.subtitle).visibility = View.GONE
        }
        searchActionableCardCell.secondaryImage?.let {
            itemView.findViewById<TransitImageView>(R.id.secondaryImage).visibility = View.VISIBLE
            itemView.findViewById<TransitImageView>(R.id.secondaryImage).setImageModel(it)
        } ?: run {
            itemView.findViewById<TransitImageView>(R.id.secondaryImage).visibility = View.GONE
        }
        // The container is shown whenever actionableImage exists; bindRightAction then decides
        // whether it reacts to taps.
        searchActionableCardCell.actionableImage?.let {
            itemView.findViewById<FrameLayout>(R.id.rightActionContainer).visibility = View.VISIBLE
            itemView.findViewById<FrameLayout>(R.id.rightActionContainer)
                .findViewById<TransitImageView>(R.id.rightActionImage).setImageModel(it.image)
            bindRightAction(it, userPerformedAction)
        } ?: run {
            itemView.findViewById<FrameLayout>(R.id.rightActionContainer).visibility = View.GONE
        }
        // With a second value, swiping is turned on and a tap on the revealed action view reports
        // that value. Otherwise the listener and description are cleared and swiping is turned
        // off.
        searchActionableCardCell.secondValue?.let { secondValue ->
            itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout).setSwipeEnabled(true)
            ViewClickUtils.setThrottledClickListener(itemView.findViewById<FrameLayout>(R.id.actionView)) {
                searchActionableCardCell.secondValue?.let {
                    userPerformedAction(
                        it
                    )
                }
            }
            itemView.findViewById<FrameLayout>(R.id.actionView).contentDescription =
                searchActionableCardCell.accessibilityIdentifier
        } ?: run {
            itemView.findViewById<FrameLayout>(R.id.actionView).setOnClickListener(null)
            itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout).setSwipeEnabled(false)
            itemView.findViewById<FrameLayout>(R.id.actionView).contentDescription = null
        }
        // Order matters: the old observer is removed before the new one is stored and registered.
        // LiveData delivers its latest value to a newly added observer once the owner is active,
        // if a value has been set, so a freshly bound card closes its swipe unless its cell is the
        // selected one.
        selectionObserver?.let { selectedItem.removeObserver(it) }
        val observer = Observer<Any?> {
            closeSwipeIfNotSelected(
                searchActionableCardCell,
                it
            )
        }
        selectionObserver = observer
        selectedItem.observe(owner, observer)
    }

    /**
     * Returns true so a long press is treated as handled even when the cell has no firstValue to
     * report.
     */
    private fun consumeLongClick(view: View?): Boolean {
        return true
    }

    /**
     * With an actionId the container becomes a focusable button with a borderless ripple taken
     * from the theme, labelled with the image's text, whose throttled tap reports actionId.
     * Without one, everything the first branch sets is reset.
     */
    private fun bindRightAction(
        it: ActionableImage,
        userPerformedAction: Function1<in Long, Unit>
    ) {
        if (it.actionId != null) {
            itemView.findViewById<FrameLayout>(R.id.rightActionContainer).isClickable = true
            itemView.findViewById<FrameLayout>(R.id.rightActionContainer).isFocusable = true
            itemView.findViewById<FrameLayout>(R.id.rightActionContainer).contentDescription = it.text
            // Resolves the theme attribute to a resource id so the ripple matches the current
            // theme; the final true follows references to the actual resource.
            val typedValue = TypedValue()
            itemView.context.theme.resolveAttribute(
                R.attr.selectableItemBackgroundBorderless, typedValue, true
            )
            itemView.findViewById<FrameLayout>(R.id.rightActionContainer)
                .setBackgroundResource(typedValue.resourceId)
            ViewClickUtils.setThrottledClickListener(itemView.findViewById<FrameLayout>(R.id.rightActionContainer)) { _ ->
                it.actionId?.let { actionId ->
                    userPerformedAction(
                        actionId
                    )
                }
            }
        } else {
            // These resets matter for recycled holders: a row once bound to an actionable image
            // would otherwise keep its click handler, focus, ripple and description.
            itemView.findViewById<FrameLayout>(R.id.rightActionContainer).isClickable = false
            itemView.findViewById<FrameLayout>(R.id.rightActionContainer).isFocusable = false
            itemView.findViewById<FrameLayout>(R.id.rightActionContainer).background = null
            itemView.findViewById<FrameLayout>(R.id.rightActionContainer).contentDescription = null
            itemView.findViewById<FrameLayout>(R.id.rightActionContainer).setOnClickListener(null)
        }
    }
}
//endregion
