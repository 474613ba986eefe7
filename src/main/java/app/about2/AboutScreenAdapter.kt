/*
 * Backs an expandable list with one group per AboutScreenSection plus one extra group at the end
 * for legal entries. getGroup returns null for that extra index. The group view, the child count
 * and the child view all branch on that null to show the legal title and its two fixed rows. For
 * example, with three sections, groups 0 to 2 show section items and group 3 shows the data
 * attribution and privacy policy rows. setSections replaces the array the group count and lookups
 * read.
 */
package app.about2

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.AboutScreenItem
import com.calvalio.droid.shared.model.cpp.AboutScreenSection
import com.calvalio.droid.shared.ui.SectionTitle
import app.ui.binding.AboutItemCellBinding as CellAboutItemBinding

class AboutScreenAdapter : BaseExpandableListAdapter() {
    private var sections: Array<AboutScreenSection> = arrayOf()

    // One extra group at the end holds the legal entries
    override fun getGroupCount() = sections.size + 1

    override fun getGroup(groupPosition: Int) = sections.getOrNull(groupPosition)

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused as is. A new SectionTitle gets the full standard margin on the
        // left and right and half of it on the top and bottom.
        val sectionTitle = if (convertView != null) {
            convertView as SectionTitle
        } else {
            SectionTitle(parent.context).also {
                val padding = parent.resources.getDimension(R.dimen.cell_item_standard_margin).toInt()
                val paddingHalf = padding / 2
                it.setPadding(padding, paddingHalf, padding, paddingHalf)
            }
        }
        // The extra legal group has no section, so it falls back to the legal string.
        val s = getGroup(groupPosition)?.title ?: parent.context.getString(R.string.legal)

        // An empty title collapses the header with GONE. VISIBLE is set again here because a
        // recycled header may have been hidden.
        if (!TextUtils.isEmpty(s)) {
            sectionTitle.setTitle(s)
            sectionTitle.visibility = View.VISIBLE
        } else {
            sectionTitle.visibility = View.GONE
        }
        return sectionTitle
    }

    /**
     * A section reports its own item count, and the null legal group reports its two fixed
     * entries.
     */
    override fun getChildrenCount(groupPosition: Int) = getGroup(groupPosition)?.let {
        it.items?.size
    } ?: 2

    override fun getChild(groupPosition: Int, childPosition: Int): AboutScreenItem? =
        getGroup(groupPosition)?.let { group ->
            val items = group.items
            // An index outside the section's items yields null instead of throwing.
            if (childPosition in items.indices) items[childPosition] else null
        }

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        // Rows are recycled, so every branch below sets the text and the image visibility again
        // rather than relying on the defaults from inflation.
        val binding = if (convertView != null)
            CellAboutItemBinding.bind(convertView)
        else
            CellAboutItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // A null child means the legal group, which falls through to the fixed-entry branch.
        getChild(groupPosition, childPosition)?.let { item ->
            val resId = item.iconResId
            val text = getItemText(item, parent.context)
            binding.run {
                this.text.text = text
                // An icon id of 0 means the item has no icon, so the image is hidden.
                if (resId != 0) {
                    image.setImageResource(resId)
                    image.visibility = View.VISIBLE
                } else {
                    image.visibility = View.GONE
                }
            }
        } ?: run {
            // Legal group: fixed entries without icons
            when (childPosition) {
                0 -> binding.text.setText(R.string.data_attribution)
                1 -> binding.text.setText(R.string.privacy_policy)
            }
            binding.image.visibility = View.GONE
        }
        // Every row except the last in its group shows a separator. In the two-row legal group,
        // row 0 shows it and row 1 hides it.
        binding.separator.visibility = if (childPosition < (getChildrenCount(groupPosition) - 1))
            View.VISIBLE
        else
            View.GONE
        return binding.rootLayout
    }

    /**
     * Ids are only positions, so they are not stable across changes to the sections.
     */
    override fun hasStableIds() = false

    fun setSections(sections: Array<AboutScreenSection>) {
        this.sections = sections
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    /**
     * REVIEW items always show the fixed store-review string. Other items show their title, or an
     * empty string when the title is null.
     */
    private fun getItemText(item: AboutScreenItem, context: Context) = if (item.type == AboutScreenItem.ItemType.REVIEW) {
        context.getString(R.string.review_google_play)
    } else {
         item.title ?: ""
    }
}
