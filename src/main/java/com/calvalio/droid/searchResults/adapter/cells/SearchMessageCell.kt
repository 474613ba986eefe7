/*
 * Shows a plain search message row: the Factory inflates cell_search_message into a holder, and
 * bind formats the cell's title into the message view.
 */
package com.calvalio.droid.searchResults.adapter.cells

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.SearchResultsCell
import com.calvalio.droid.shared.util.SmartStringFormatter

class SearchMessageCell(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * When title is null the text view is neither cleared nor hidden, so a recycled holder keeps
     * its previous message.
     */
    fun bind(searchCell: SearchResultsCell) {
        searchCell.title?.let {
            SmartStringFormatter.setSmartText(
                it,
                itemView.findViewById<TextView>(R.id.message)
            )
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): SearchMessageCell {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_search_message, parent, false)
            return SearchMessageCell(view)
        }
    }
}
