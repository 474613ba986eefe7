/*
 * Recycler cell that hosts a single stacked ticket view inside the inflated cell layout. The
 * ticket view is created on the first bind and kept in ticketView, so later binds of a recycled
 * holder only rebind data instead of adding another child.
 */
package com.calvalio.droid.profile

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ProfileTicketCellBinding
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.ticketing.ui.StackedTicketView
import app.profile.ProfileTicketItem

class TicketingViewHolder(private val binding: ProfileTicketCellBinding) :
    RecyclerView.ViewHolder(binding.root) {
    private var ticketView: StackedTicketView? = null

    fun bind(item: ProfileTicketItem, activity: TransitActivity) {
        if (this.ticketView == null) {
            val params =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            // Leaves a 5 dp gap below the ticket, converted to pixels for the activity's screen
            // density.
            params.bottomMargin = DimensionUtils.dpToPixelsInt(5, activity)

            val ticketView = StackedTicketView.create(activity)
            this.ticketView = ticketView
            binding.root.addView(ticketView, params)
        }

        // Every bind, first or not, passes null as the first argument and the item's ticket model
        // as the second.
        this.ticketView?.bind(null, item.ticketModel)
    }

    companion object Factory {
        fun create(parent: ViewGroup): TicketingViewHolder {
            val binding =
                ProfileTicketCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TicketingViewHolder(binding)
        }
    }
}
