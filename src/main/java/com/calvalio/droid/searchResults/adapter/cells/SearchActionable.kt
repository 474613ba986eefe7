/*
 * Binds one actionable search result to a recycled row view and sends its gestures to one
 * callback. bind fills the image, title, subtitle, right action and swipe action from the cell. It
 * shows or hides each part, and clears listeners and accessibility text when a value is absent,
 * because the holder is reused for other cells. Each gesture passes a different Long to
 * userPerformedAction: the handle for a tap, firstValue for a long press, actionId for the right
 * action, and secondValue for the swipe action. Touching a row writes its cell into the shared
 * selectedItem LiveData, and each bound holder closes its own open swipe layout when another cell
 * is selected.
 */
package com.calvalio.droid.searchResults.adapter.cells

import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.SearchResultsActionableCell
import com.calvalio.droid.shared.ui.SwipeRevealLayout
import com.calvalio.droid.shared.ui.TransitImageView
import com.calvalio.droid.shared.util.SmartStringFormatter
import clicklisteners.setThrottledClickListener

class SearchActionable(
    itemView: View,
    private val selectedItem: MutableLiveData<Any?>,
    private val owner: LifecycleOwner
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Holds the observer added by the latest bind so that the next bind can remove it first;
     * otherwise a rebound holder would keep observers for cells it no longer shows.
     */
    private var selectionObserver: Observer<Any?>? = null

    fun bind(
        searchActionableCell: SearchResultsActionableCell,
        userPerformedAction: (Long) -> Unit
    ) {
        itemView.visibility = View.GONE
        // Touching the cell marks it as the selected one
        itemView.findViewById<ConstraintLayout>(
            R.id.mainView).setOnTouchListener { v, event ->
            selectedItem.value = searchActionableCell
            // Returning false leaves the touch unconsumed, so the click and long-click listeners
            // below still receive it.
            false
        }
        itemView.findViewById<ConstraintLayout>(R.id.mainView).setThrottledClickListener { view ->
            userPerformedAction.invoke(
                searchActionableCell.handle
            )
        }
        val identifier = searchActionableCell.firstValue
        if (identifier != null) {
            identifier.toLong()
            itemView.findViewById<ConstraintLayout>(R.id.mainView)
                .setOnLongClickListener {
                    // Reads firstValue again when the long press happens rather than using the
                    // value captured at bind time.
                    val identifier = searchActionableCell.firstValue
                    if (identifier != null) {
                        userPerformedAction.invoke(
                            identifier.toLong()
                        )
                    }
                    // Returning true consumes the long press, so no tap is delivered after it.
                    true
                }
        } else {
            // Replaces any long-press listener left from an earlier cell; the press is still
            // consumed but triggers nothing.
            itemView.findViewById<ConstraintLayout>(R.id.mainView)
                .setOnLongClickListener { v -> true }
        }
        itemView.findViewById<ConstraintLayout>(R.id.mainView)
            .setContentDescription(
                searchActionableCell.accessibilityLabel
            )
        // Visibility of the whole row follows the image, so a cell without an image model stays
        // hidden even if it has a title.
        val imageModel = searchActionableCell.image
        if (imageModel != null) {
            itemView.visibility = View.VISIBLE
            itemView.findViewById<TransitImageView>(R.id.imageView).setImageModel(imageModel)
        } else {
            itemView.visibility = View.GONE
        }
        val title = searchActionableCell.title
        if (title != null) {
            itemView.findViewById<View>(R.id.titleView).visibility = View.VISIBLE
            SmartStringFormatter.setSmartText(
                title,
                itemView.findViewById<TextView>(R.id.titleView)
            )
        } else {
            itemView.findViewById<View>(R.id.titleView).visibility = View.GONE
        }
        val subtitle = searchActionableCell.subtitle
        if (subtitle != null) {
            itemView.findViewById<View>(R.id.subtitleView).visibility = View.VISIBLE
            SmartStringFormatter.setSmartText(
                subtitle,
                itemView.findViewById<TextView>(R.id.subtitleView)
            )
        } else {
            itemView.findViewById<View>(R.id.subtitleView).visibility = View.GONE
        }
        // The right action is shown whenever an actionable image exists, but it only becomes
        // interactive when that image also carries an actionId.
        if (searchActionableCell.actionableImage != null) {
            itemView.findViewById<View>(R.id.rightAction).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.rightAction).findViewById<TransitImageView>(R.id.rightActionImageView).setImageModel(
                searchActionableCell.actionableImage
                    .image
            )
            val id = searchActionableCell.actionableImage
                .actionId
            if (id != null) {
                id.toLong()
                itemView.findViewById<View>(R.id.rightAction).isClickable = true
                itemView.findViewById<View>(R.id.rightAction).isFocusable = true
                itemView.findViewById<View>(R.id.rightAction)
                    .setContentDescription(
                        searchActionableCell.actionableImage
                            .text
                    )
                // Resolves the theme attribute to a resource id so the actionable right image gets
                // the borderless touch feedback as its background.
                val typedValue = TypedValue()
                itemView.context.getTheme().resolveAttribute(
                    R.attr.selectableItemBackgroundBorderless,
                    typedValue,
                    true
                )
                itemView.findViewById<View>(R.id.rightAction)
                    .setBackgroundResource(typedValue.resourceId)
                itemView.findViewById<View>(R.id.rightAction).setThrottledClickListener { view ->
                    val id =
                        searchActionableCell.actionableImage
                            .actionId
                    if (id != null) {
                        userPerformedAction.invoke(
                            id.toLong()
                        )
                    }
                }
            } else {
                // Resets clickability, focus, background, description and listener so a recycled
                // holder keeps nothing from a previous cell's right action.
                itemView.findViewById<View>(R.id.rightAction).isClickable = false
                itemView.findViewById<View>(R.id.rightAction).isFocusable = false
                itemView.findViewById<View>(R.id.rightAction).background = null
                itemView.findViewById<View>(R.id.rightAction).setContentDescription(null)
                itemView.findViewById<View>(R.id.rightAction).setOnClickListener(null)
            }
        } else {
            itemView.findViewById<View>(R.id.rightAction).visibility = View.GONE
        }
        val secondValue = searchActionableCell.secondValue
        if (secondValue != null) {
            secondValue.toLong()
            // Swiping is unlocked only when secondValue exists; the revealed actionView then
            // reports secondValue through the callback.
            itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout).setLockDrag(false)
            itemView.findViewById<FrameLayout>(R.id.actionView).setThrottledClickListener { view ->
                val secondValue = searchActionableCell.secondValue
                if (secondValue != null) {
                    userPerformedAction.invoke(
                        secondValue.toLong()
                    )
                }
            }
            itemView.findViewById<FrameLayout>(R.id.actionView)
                .setContentDescription(
                    searchActionableCell.accessibilityIdentifier
                )
        } else {
            itemView.findViewById<FrameLayout>(R.id.actionView).setOnClickListener(null)
            itemView.findViewById<FrameLayout>(R.id.actionView)
                .setContentDescription(null)
            // Locks dragging so the action view cannot be revealed for a cell that has no
            // secondValue to report.
            itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout).setLockDrag(true)
        }
        // Close this cell's swipe actions when another cell becomes selected
        selectionObserver?.let { selectedItem.removeObserver(it) }
        // Compares the selection with this holder's cell using !=, so any other selected cell, or
        // null, closes an open swipe layout. A touch on this row leaves it open.
        val observer = Observer<Any?> { o ->
            if (o != searchActionableCell && itemView.findViewById<SwipeRevealLayout>(
                    R.id.swipeRevealLayout
                )
                    .isOpened
            ) {
                itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout).close(true)
            }
        }
        selectionObserver = observer
        // Observation is tied to the owner's lifecycle. LiveData also sends its current value to a
        // new observer once the owner is active, so binding alone can close an open row.
        selectedItem.observe(owner, observer)
    }
}
