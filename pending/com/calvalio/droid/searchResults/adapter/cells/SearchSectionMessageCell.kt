package com.calvalio.droid.searchResults.adapter.cells

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.Function1
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.SearchResultsCell
import com.calvalio.droid.shared.util.SmartStringFormatter
import io.reactivex.Completable
import schedulers.SchedulerProvider

class SearchSectionMessageCell(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * The message is hidden when there is no title. Every bind also reports the cell's sort key as
     * an action, once per call.
     */
    fun bind(
        searchCell: SearchResultsCell,
        userPerformedAction: Function1<in Long, Unit>
    ) {
        searchCell.title?.let {
            itemView.findViewById<TextView>(R.id.message).visibility = View.VISIBLE
            SmartStringFormatter.setSmartText(
                it,
                itemView.findViewById<TextView>(R.id.message)
            )
        } ?: run {
            itemView.findViewById<TextView>(R.id.message).visibility = View.GONE
        }
        // Reports the section action off the main thread
        Completable.fromAction { invokeSectionAction(searchCell, userPerformedAction) }
            .subscribeOn(SchedulerProvider.background())
            .subscribe()
    }

    /**
     * The sort key is widened to Long to match the callback's argument type. Nothing is reported
     * when the sort key is null.
     */
    private fun invokeSectionAction(
        searchCell: SearchResultsCell,
        userPerformedAction: Function1<in Long, Unit>
    ) {
        searchCell.sortKey?.let { userPerformedAction(it.toLong()) }
    }

    companion object Factory {
        fun create(parent: ViewGroup): com.calvalio.droid.searchResults.adapter.cells.SearchSectionMessageCell {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_search_section_message, parent, false)
            return com.calvalio.droid.searchResults.adapter.cells.SearchSectionMessageCell(
                view
            )
        }
    }
}
