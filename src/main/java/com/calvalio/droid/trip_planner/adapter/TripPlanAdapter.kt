/*
 * Feeds a mixed list of trip planner cells to a RecyclerView, giving trip plan rows, section
 * headers and notices their own holder types, chosen by item class. Lists arrive through
 * submitCells. Only the first list shown slides and fades its rows in with a stagger. The host
 * must set userPerformedAction before any holder is created. It can also push a left padding and a
 * horizontal offset, which affect section and notice rows only.
 */
package com.calvalio.droid.trip_planner.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.droid.searchResults.adapter.cells.SectionViewHolder
import com.calvalio.droid.shared.model.cpp.search.timebar.NoticeCell
import com.calvalio.droid.shared.model.cpp.search.timebar.SectionCell
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlanCell
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerCell
import com.calvalio.droid.shared.util.DimensionUtils
import animation.AnimationInterpolator

class TripPlanAdapter :
    ListAdapter<Any, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Any>() {
        /**
         * Rows are matched by their position field, not their list index, so a cell with the same
         * position is updated in place and keeps its holder.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return oldItem is TripPlannerCell
                    && newItem is TripPlannerCell
                    && oldItem.position == newItem.position
        }

        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            // Content changes are detected through the cells' own equals.
            return oldItem == newItem
        }
    }) {
    private var horizontalOffset = 0
    private var leftPadding = 0
    private var animateEntry = true
    // Must be assigned before the first holder is created; reading it earlier throws because it is
    // lateinit.
    lateinit var userPerformedAction: (Long) -> Unit

    init {
        setHasStableIds(true)
    }

    fun submitCells(array: Array<TripPlannerCell>) {
        // A non-empty adapter means a list is already showing, so the entry animation is switched
        // off; nothing here turns it back on.
        if (itemCount != 0) {
            animateEntry = false
        }
        submitList(array.toList())
    }

    override fun getItemId(position: Int): Long {
        // Stable IDs come from each item's position, matching the identity used by the diff.
        return (getItem(position) as TripPlannerCell).position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Type 0 is a trip plan row, 1 is a section header and 2 is a notice; onCreateViewHolder
        // maps the same numbers.
        return when {
            item is TripPlanCell -> 0
            item is SectionCell -> 1
            item is NoticeCell -> 2
            else -> 3
        }
    }

    // Affects only holders created or bound after this call; rows already on screen keep their old
    // padding until they are rebound.
    fun setLeftPadding(padding: Int) {
        leftPadding = padding
    }

    fun updateTranslation(offset: Int, recyclerView: RecyclerView) {
        // Repeating the same offset does nothing. Only holders currently laid out are found; for
        // the others the lookup returns null and they are skipped.
        if (horizontalOffset != offset) {
            horizontalOffset = offset
            val itemCount = itemCount
            if (itemCount > 0) {
                for (index in 0 until itemCount) {
                    val item = getItem(index)
                    if (item is SectionCell || item is NoticeCell) {
                        recyclerView.findViewHolderForAdapterPosition(index)?.itemView?.translationX =
                            offset.toFloat()
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TripPlanCellHolder -> {
                val tripPlanCell = (getItem(position) as TripPlanCell)
                holder.bind(tripPlanCell)
            }

            is SectionViewHolder -> {
                val tripPlanCell = (getItem(position) as SectionCell)
                holder.bind(tripPlanCell, leftPadding)
            }

            is NoticeCellViewHolder -> {
                val tripPlanCell = (getItem(position) as NoticeCell)
                holder.bind(tripPlanCell, leftPadding)
            }
        }

        // Each row starts 200 dp lower and fully transparent, then rises and fades in over one
        // second. The delay grows by 75 ms per position, so position 0 starts after 75 ms and
        // position 3 after 300 ms.
        if (animateEntry) {
            val y = DimensionUtils.dpToPixelsInt(200, holder.itemView.context)
            holder.itemView.translationY = y.toFloat()
            holder.itemView.alpha = 0f
            holder.itemView.animate()
                .translationY(0f)
                .alpha(1f)
                .setStartDelay(75L * (position + 1))
                .setDuration(1000L)
                .setInterpolator(AnimationInterpolator())
                .start()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            0 -> TripPlanCellHolder.Factory.create(parent, userPerformedAction)
            1 -> {
                SectionViewHolder.create(parent).apply {
                    // Section headers get a fixed 32 dp top padding and the adapter's current left
                    // padding when they are created.
                    setTopPadding(DimensionUtils.dpToPixelsInt(32, parent.context))
                    setLeftPadding(leftPadding)
                }
            }

            else -> NoticeCellViewHolder.Factory.create(parent, userPerformedAction)
        }
}
