/*
 * Groups a fixed number of departure rows inside one list item, all sharing the same click subject
 * and time toggle. The rows are inflated and added once in init; bindItems fills them in order,
 * and firstTimeMillis and lastTimeMillis read the relative times shown by the first and last rows.
 */
package com.calvalio.droid.schedule.adapter.cells

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import io.reactivex.subjects.Subject
import app.ui.binding.ScheduleCellHolderBinding
import app.ui.binding.ScheduleHourCellHolderBinding

class TripPlannerHelper(
    binding: ScheduleHourCellHolderBinding,
    scheduleItemSubject: Subject<ScheduleViewItem>,
    toggle: Subject<Boolean>,
    number: Int
) : RecyclerView.ViewHolder(binding.root) {
    private val holders: ArrayList<ScheduleCellHolder>

    init {
        holders = ArrayList(number)

        val linearLayout = binding.container
        // Creates exactly number rows, e.g. 4 gives four stacked rows that later binds reuse.
        for (ignore in 0 until number) {
            val holderBinding = ScheduleCellHolderBinding.inflate(
                LayoutInflater.from(linearLayout.context),
                linearLayout,
                false
            )

            val scheduleCellHolder =
                ScheduleCellHolder(holderBinding, scheduleItemSubject, toggle)
            linearLayout.addView(scheduleCellHolder.itemView)
            holders.add(scheduleCellHolder)
        }
    }

    /**
     * Expects no more items than rows, since each index is used directly on holders; rows past the
     * list's end keep their earlier content, and an empty list changes nothing.
     */
    fun bindItems(arrayList: List<ScheduleViewItem>) {
        if (arrayList.isNotEmpty()) {
            for (i in arrayList.indices) {
                holders[i].bindItem(arrayList[i])
            }

            // Hides the separator of the last bound row, e.g. holders[2] for three items.
            holders[arrayList.size - 1].hideSeparator()
        }
    }

    fun firstTimeMillis(): Long {
        return if (holders.isNotEmpty()) holders[0].relativeTimeMillis() else 0
    }

    fun lastTimeMillis(): Long {
        // Reads the last row created, which is the last bound row only when the list filled every
        // row.
        return if (holders.isNotEmpty()) holders[holders.size - 1].relativeTimeMillis() else 0
    }
}
