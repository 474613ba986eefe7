/*
 * Shows an account history page as two rows per section, so a position maps to its section by
 * halving. setPage swaps in the sections and the selected id, then rebinds everything. The view
 * type is just the position's parity, and both onCreateViewHolder and onBindViewHolder rely on
 * that.
 */
package adapters

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.droid.account_history.adapter.cells.AccountHistoryItemCellHolder
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistoryPage
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistorySection
import com.calvalio.droid.shared.ui.SectionTitle

/**
 * One account history page: each section's title (view type 0, in the page's foreground colour)
 * followed by its items stacked in one holder (view type 1). The group holding the item whose tap
 * action is selectedId is shown selected.
 */
class AccountHistoryAdapter(
    private val userPerformedAction: (Long) -> Unit,
    private val foregroundColor: Colors,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class SectionHolder(val title: SectionTitle) : RecyclerView.ViewHolder(title)

    private var sections: Array<AccountHistorySection> = emptyArray()
    /**
     * Null means no group shows as selected.
     */
    private var selectedId: Long? = null

    fun setPage(page: AccountHistoryPage, selectedId: Long?) {
        sections = page.sections
        this.selectedId = selectedId
        notifyDataSetChanged()
    }

    /**
     * Example: three sections give six rows; position 5 is odd, so it holds the items of section 5
     * / 2 = 2.
     */
    override fun getItemCount(): Int = sections.size * 2

    override fun getItemViewType(position: Int): Int = position % 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) return SectionHolder(SectionTitle(parent.context))
        val group = LinearLayout(parent.context)
        group.orientation = LinearLayout.VERTICAL
        // RecyclerView layout params make the group span the list's width and take only the height
        // its items need.
        group.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return AccountHistoryItemCellHolder(group, userPerformedAction)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both kinds of row read the same section, since a title and its items share one pair of
        // positions.
        val section = sections[position / 2]
        if (holder is SectionHolder) {
            holder.title.setTitle(section.title)
            holder.title.titleText.setTextColor(foregroundColor.get(holder.title.context))
        } else {
            (holder as AccountHistoryItemCellHolder).bind(section.items)
            // The group is selected if any of its items has that tap action. With a null
            // selectedId every group is cleared, which also resets a recycled view.
            holder.itemView.isSelected = selectedId != null && section.items.any { it.tapAction == selectedId }
        }
    }
}
