/*
 * Shows a mixed list of section names and theme items handed to the ListAdapter, which diffs each
 * new list against the old one. The diff callback and getItemViewType both tell rows apart by
 * whether they are AppThemeItem. onBindViewHolder hands an item and the tap callback to its cell
 * holder, and writes any other entry as text.
 */
package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.royale.adapter.cells.AppThemeCellHolder
import com.calvalio.droid.shared.model.cpp.royale.AppThemeItem

/**
 * The theme picker's list: section names (view type 0, a full row) each followed by their theme
 * items (view type 1, one column each). A tap on an item hands its native handle to
 * userPerformedAction.
 */
class AppThemeAdapter(private val userPerformedAction: (Long) -> Unit) :
    ListAdapter<Any, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
            if (oldItem is AppThemeItem && newItem is AppThemeItem) oldItem.itemId == newItem.itemId else oldItem == newItem

        /**
         * Entries are typed Any, so the lint check on equals for such types is silenced; content
         * equality uses each class's own equals.
         */
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
    }) {

    class SectionHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    // Anything that is not a theme item becomes a section row.
    override fun getItemViewType(position: Int): Int = if (getItem(position) is AppThemeItem) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            SectionHolder(inflater.inflate(R.layout.cell_app_theme_section, parent, false) as TextView)
        } else {
            AppThemeCellHolder(inflater.inflate(R.layout.cell_app_theme, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A section row shows its entry's toString, so a String entry shows as itself.
        val item = getItem(position)
        if (holder is AppThemeCellHolder) holder.bind(item as AppThemeItem, userPerformedAction)
        else (holder as SectionHolder).title.text = item.toString()
    }
}
