/*
 * Feeds a RecyclerView a mixed list of service-alert rows, section titles, hidden titles,
 * continuation headers, good-service and empty cells and a null spacer entry, choosing a view type
 * per item class and a matching holder per type. ListAdapter diffs each submitted list off the
 * main thread. setColors and setFooterState hold shared state that binding reads, so titles and
 * hidden titles bind nothing until colors are set. Alert and hidden-title holders all share one
 * PublishSubject, which callers observe through visibilityUpdates, and the attach and detach
 * callbacks keep a live list of holders on screen.
 */
package com.calvalio.droid.alert.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.AlertContinuationBinding
import app.ui.binding.EmptyServiceAlertCellBinding
import app.ui.binding.GoodServiceAlertCellBinding
import app.ui.binding.HiddenTitleCellBinding
import app.ui.binding.ServiceAlertCellBinding
import app.ui.binding.TitleCellBinding
import com.calvalio.CAL.R
import com.calvalio.droid.alert.adapter.cells.ContinuationInfoCellHolder
import com.calvalio.droid.alert.adapter.cells.EmptyCellHolder
import com.calvalio.droid.alert.adapter.cells.GoodServiceCellHolder
import com.calvalio.droid.alert.adapter.cells.HiddenTitleCellHolder
import com.calvalio.droid.alert.adapter.cells.ServiceAlertCellHolder
import com.calvalio.droid.shared.model.ServiceAppearance
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ContinuationInfo
import com.calvalio.droid.shared.model.cpp.ServiceAlertsCellAlert
import com.calvalio.droid.shared.model.cpp.ServiceAlertsCellEmpty
import com.calvalio.droid.shared.model.cpp.ServiceAlertsCellGoodService
import com.calvalio.droid.shared.model.cpp.ServiceAlertsHiddenTitleCell
import com.calvalio.droid.shared.model.cpp.ServiceAlertsSection
import com.calvalio.droid.shared.ui.ColorViewHolder
import androidx.core.content.ContextCompat
import io.reactivex.subjects.PublishSubject
import app.servicealert.ServiceAlertTitleViewHolder
import io.reactivex.Observable

/**
 * Items count as the same when they are equal, and as unchanged when their hash codes match, so
 * DiffUtil treats an item as changed only when its hash code differs.
 */
class ServiceAlertsAdapter() :
    ListAdapter<Any, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any) =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: Any, newItem: Any) =
            oldItem.hashCode() == newItem.hashCode()
    }) {

    // The three colors and the route appearance stay null until setColors runs; binding reads
    // them, and title and hidden-title rows bind nothing while their color is null.
    private var sectionTitleColor: Colors? = null
    private var sectionHiddenTextColor: Colors? = null
    private var routeTextColor: Colors? = null
    private var routeInfo: ServiceAppearance? = null
    // Footer state handed to the spacer cell on each bind.
    private var footerState = 0
    // Every holder attached to the window is appended here and removed when it is detached.
    val attachedHolders = mutableListOf<RecyclerView.ViewHolder>()
    // One subject shared by every alert and hidden-title holder; visibilityUpdates exposes it
    // typed as an Observable, so callers subscribe to it rather than emit on it.
    private val visibilitySubject: PublishSubject<Long> = PublishSubject.create()
    val visibilityUpdates: Observable<Long>
        get() = visibilitySubject

    // True only when the item just above is an alert; position 0 gives false, and position 3
    // checks item 2.
    private fun hasPrecedingAlert(position: Int): Boolean {
        val previous = position - 1
        return if (previous < 0) false else getItem(previous) is ServiceAlertsCellAlert
    }

    // The returned number is the view type that onCreateViewHolder switches on; alerts get type 1,
    // which has no branch there and reach its else branch, which builds the alert cell.
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is ServiceAlertsCellAlert -> 1
            is ServiceAlertsCellGoodService -> 2
            is ServiceAlertsCellEmpty -> 3
            is ServiceAlertsHiddenTitleCell -> 4
            is ContinuationInfo -> 5
            // A null list entry becomes the spacer cell sized from footerState.
            null -> 6
            // Everything else is shown as a section title
            else -> 0
        }
    }

    // Stores the values only and notifies nothing, so rows already bound keep their old colors
    // until they are rebound.
    fun setColors(
        newRouteTextColor: Colors,
        newSectionTitleColor: Colors,
        newSectionHiddenTextColor: Colors,
        routeInfo: ServiceAppearance?
    ) {
        this.routeTextColor = newRouteTextColor
        this.sectionTitleColor = newSectionTitleColor
        this.sectionHiddenTextColor = newSectionHiddenTextColor
        this.routeInfo = routeInfo
    }

    // Redraws only the last position, and only when the state actually changes, so repeated calls
    // with the same value cost nothing.
    fun setFooterState(state: Int) {
        val changed = footerState != state
        footerState = state
        if (changed)
            notifyItemChanged(itemCount - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> ServiceAlertTitleViewHolder(
                TitleCellBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
            2 -> GoodServiceCellHolder(
                GoodServiceAlertCellBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
            3 -> EmptyCellHolder(EmptyServiceAlertCellBinding.inflate(layoutInflater, parent, false))
            4 -> HiddenTitleCellHolder(
                HiddenTitleCellBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
            5 -> ContinuationInfoCellHolder(
                AlertContinuationBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
            // Spacer built in code as a full-width frame whose height wraps its content.
            6 -> ColorViewHolder(
                FrameLayout(parent.context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            )
            else -> ServiceAlertCellHolder(ServiceAlertCellBinding.inflate(layoutInflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ServiceAlertCellHolder -> holder.bind(getItem(position) as ServiceAlertsCellAlert, visibilitySubject)
            is ServiceAlertTitleViewHolder -> {
                // A section without a title, or a missing title color, returns without binding
                // this holder.
                val title = (getItem(position) as ServiceAlertsSection).title ?: return
                // The second argument is true for the first row and for a title directly under a
                // continuation header.
                holder.bind(
                    title,
                    position == 0 || getItem(position - 1) is ContinuationInfo,
                    sectionTitleColor ?: return
                )
                holder.itemView.tag = "section_title"
            }
            is EmptyCellHolder -> holder.bind(getItem(position) as ServiceAlertsCellEmpty)
            is GoodServiceCellHolder -> holder.bind(getItem(position) as ServiceAlertsCellGoodService)
            is HiddenTitleCellHolder -> {
                val color = sectionHiddenTextColor ?: return
                holder.bind(
                    getItem(position) as ServiceAlertsHiddenTitleCell,
                    hasPrecedingAlert(position),
                    color,
                    visibilitySubject
                )
            }
            is ContinuationInfoCellHolder -> {
                // The tag is set on every bind because a recycled holder can show a different
                // continuation, and the tag carries that item's index.
                holder.bind(getItem(position) as ContinuationInfo, routeTextColor, routeInfo)
                holder.itemView.tag = (getItem(position) as ContinuationInfo).index
            }
            is ColorViewHolder -> {
                // The spacer is given a transparent color and the current footer state.
                holder.setHeightAndColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.transparent),
                    footerState
                )
                holder.itemView.tag = "bottom_spacing_section"
            }
        }
    }


    // Keeps attachedHolders in step with the window before the base callback runs.
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        attachedHolders.add(holder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        attachedHolders.remove(holder)
        super.onViewDetachedFromWindow(holder)
    }
}
