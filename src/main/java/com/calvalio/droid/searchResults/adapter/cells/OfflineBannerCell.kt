/*
 * Shows an offline banner row in search results: the Factory inflates cell_offline_banner into a
 * holder, and bind copies the cell's image, title and subtitle into their views. Each field is
 * written only when it is non-null.
 */
package com.calvalio.droid.searchResults.adapter.cells

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.SearchResultsCell
import com.calvalio.droid.shared.ui.TransitImageView
import com.calvalio.droid.shared.util.SmartStringFormatter

class OfflineBannerCell(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * A null field leaves its view untouched, so a recycled holder still shows whatever the
     * previous cell put there; nothing is hidden.
     */
    fun bind(searchCell: SearchResultsCell) {
        searchCell.image?.let { itemView.findViewById<TransitImageView>(R.id.bannerImage).setImageModel(it) }
        searchCell.title?.let { SmartStringFormatter.setSmartText(it, itemView.findViewById(R.id.title)) }
        searchCell.subtitle?.let { SmartStringFormatter.setSmartText(it, itemView.findViewById(R.id.subtitle)) }
    }

    companion object Factory {
        fun create(parent: ViewGroup): OfflineBannerCell {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_offline_banner, parent, false)
            return OfflineBannerCell(view)
        }
    }
}
