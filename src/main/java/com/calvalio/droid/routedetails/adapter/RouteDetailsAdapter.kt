/*
 * Turns a mixed item list into rows, choosing a holder by the item's class: RouteDetails for the
 * header, StopItem for a stop, null for the bottom spacer, and any other item as a continuation.
 * Taps on enabled stops go through the listener set at bind time into stopSubject, which
 * actionClicks reads. setBottomSpace only stores a height; the spacer picks it up the next time it
 * is bound.
 */
package com.calvalio.droid.routedetails.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.stopitem.StopItemViewHolder
import app.ui.binding.ContinuationInfoHolderBinding
import app.ui.binding.RouteDetailsHeaderHolderBinding
import app.ui.binding.StopCellHolderBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.RouteDetails
import com.calvalio.droid.shared.model.cpp.ContinuationInfoItem
import com.calvalio.droid.shared.model.cpp.schedule.StopItem
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The route details list: the details header first, then the selected direction's stops and
 * continuations, then an optional empty row (a null item) as tall as the bottom sheet over it.
 */
class RouteDetailsAdapter(private val listener: RouteDetailsHeaderHolder.RouteDetailsListener) :
    ListAdapter<Any?, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Any?>() {
        /**
         * Any two RouteDetails count as the same row, so a new header from a refresh replaces the
         * old one in place at the top; every other item matches only the very same instance.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any) =
            oldItem === newItem || (oldItem is RouteDetails && newItem is RouteDetails)

        override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
    }) {
    private val actionSubject = PublishSubject.create<Long>()
    private val stopSubject = PublishSubject.create<StopItem>()
    private var bottomSpace = 0

    // A stop with a user action reports it when the stop is tapped or held.
    val actionClicks: Observable<Long> = stopSubject.filter { it.userAction != null }.map { it.userAction!! }

    fun setBottomSpace(height: Int) {
        bottomSpace = height
    }

    // These codes must match onCreateViewHolder: 0 header, 1 stop, 2 continuation, 3 spacer. Any
    // item that is not a header, stop or null gets 2 and is then bound as a ContinuationInfoItem.
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is RouteDetails -> 0
        is StopItem -> 1
        null -> 3
        else -> 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Read once for each new holder and applied to stop and continuation rows; the header and
        // spacer are left without it.
        val background = ContextCompat.getColor(parent.context, R.color.background_level_2)
        return when (viewType) {
            0 -> RouteDetailsHeaderHolder(RouteDetailsHeaderHolderBinding.inflate(inflater, parent, false))
            1 -> StopItemViewHolder(StopCellHolderBinding.inflate(inflater, parent, false), stopSubject)
                .also { it.itemView.setBackgroundColor(background) }
            2 -> ContinuationViewHolder(ContinuationInfoHolderBinding.inflate(inflater, parent, false), background)
                .also { it.itemView.setBackgroundColor(background) }
            else -> object : RecyclerView.ViewHolder(View(parent.context)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The spacer's height is reset from bottomSpace on each bind; with 0, the starting value,
        // the row takes no space.
        when (holder) {
            is RouteDetailsHeaderHolder -> holder.bind(item as RouteDetails, listener)
            is StopItemViewHolder -> {
                val stop = item as StopItem
                // Set on every bind because holders are reused: a disabled stop gets null, so a
                // recycled row cannot still send the stop it showed before.
                holder.itemView.setOnClickListener(if (stop.enabled) View.OnClickListener { stopSubject.onNext(stop) } else null)
                holder.bind(stop)
            }
            is ContinuationViewHolder -> holder.bind(item as ContinuationInfoItem)
            else -> holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomSpace)
        }
    }
}
