/*
 * Renders the flat list built by SearchResultsFragment: section headers, result cells of several
 * cellTypes, and a trailing spacer row. getItemViewType maps each item to a number,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills it. Message and
 * actionable holders get the userPerformedAction callback, and actionable holders also share the
 * selectedItem LiveData and the owner. While animateEntries is set, rows slide and fade in. Spacer
 * rows take whatever height was last passed to setSpacerHeight.
 */
package com.calvalio.droid.searchResults.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import animation.AnimationInterpolator
import com.calvalio.CAL.R
import com.calvalio.droid.searchResults.adapter.cells.OfflineBannerCell
import com.calvalio.droid.searchResults.adapter.cells.SearchActionable
import com.calvalio.droid.searchResults.adapter.cells.SearchActionableCard
import com.calvalio.droid.searchResults.adapter.cells.SearchMessageCell
import com.calvalio.droid.searchResults.adapter.cells.SearchSectionMessageCell
import com.calvalio.droid.searchResults.adapter.cells.SectionViewHolder
import com.calvalio.droid.shared.model.cpp.search.SearchResultsActionableCardCell
import com.calvalio.droid.shared.model.cpp.search.SearchResultsActionableCell
import com.calvalio.droid.shared.model.cpp.search.SearchResultsCell
import com.calvalio.droid.shared.model.cpp.search.SearchResultsSection
import com.calvalio.droid.shared.ui.ColorViewHolder
import com.calvalio.droid.shared.util.DimensionUtils
import androidx.core.content.ContextCompat

class SearchResultsAdapter(
        private val userPerformedAction: (Long) -> Unit,
        private val owner: LifecycleOwner,
) : ListAdapter<Any, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Any>() {
    /**
     * No pair of items ever counts as the same, so DiffUtil treats each update as removing every
     * old row and inserting every new one, and every row is bound again after each submitList.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return false
    }

    /**
     * Two cells match only if both cellType and hash code are equal; a cell and a non-cell never
     * match.
     */
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return if (oldItem is SearchResultsCell && newItem is SearchResultsCell) {
            oldItem.cellType == newItem.cellType && oldItem.hashCode() == newItem.hashCode()
        } else if (oldItem !is SearchResultsCell && newItem !is SearchResultsCell) {
            oldItem.hashCode() == newItem.hashCode()
        } else {
            false
        }
    }
}) {
    // Height applied to spacer rows at bind time.
    private var spacerHeight = 0
    // Starts true; it is cleared once a showing list is replaced or once the first row animation
    // ends.
    private var animateEntries = true

    // One LiveData per adapter, handed to every actionable and actionable-card holder, so all of
    // them share one selection value.
    private val selectedItem by lazy {
        MutableLiveData<Any?>()
    }

    // Runs at the end of each row animation, so the first to finish stops animation for rows bound
    // later.
    private fun onItemAnimationEnd() {
        setAnimateEntries(false)
    }

    override fun submitList(list: List<Any>?) {
        // itemCount still counts the current list here, so replacing a non-empty list turns
        // animation off before the new rows bind.
        if (itemCount != 0) {
            animateEntries = false
        }
        super.submitList(list)
    }

    // These numbers must match onCreateViewHolder: 1 to 5 by cellType, 7 for anything that is
    // neither a cell nor a section (such as the null spacer), and 0 for sections and any other
    // cellType.
    override fun getItemViewType(i: Int): Int {
        val item = getItem(i)
        if (item is SearchResultsCell) {
            return when (item.cellType) {
                SearchResultsCell.CellType.OfflineBanner -> 1
                SearchResultsCell.CellType.SectionMessage -> 2
                SearchResultsCell.CellType.GeneralMessage -> 3
                SearchResultsCell.CellType.SearchActionable -> 4
                SearchResultsCell.CellType.SearchActionableCard -> 5
                else -> 0
            }
        } else if (item !is SearchResultsSection) {
            // The null spacer item
            return 7
        }
        return 0
    }

    fun setAnimateEntries(animateEntries: Boolean) {
        this.animateEntries = animateEntries
    }

    fun setSpacerHeight(spacerHeight: Int) {
        // Stores the value only. Rows already bound keep their old height until they are bound
        // again, which happens when the fragment resubmits its list after a height change.
        if (this.spacerHeight != spacerHeight) {
            this.spacerHeight = spacerHeight
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is SearchMessageCell) {
            holder.bind(getItem(i) as SearchResultsCell)
        } else if (holder is SearchSectionMessageCell) {
            holder.bind(getItem(i) as SearchResultsCell, userPerformedAction)
        } else if (holder is SectionViewHolder) {
            val section = getItem(i) as SearchResultsSection
            val title = section.title
            if (title != null) {
                // The second argument tells the holder whether this header is the very first row
                // of the list.
                holder.setTitleWithMargin(title, i == 0)
            }
        } else if (holder is SearchActionable) {
            holder.bind(getItem(i) as SearchResultsActionableCell, userPerformedAction)
        } else if (holder is SearchActionableCard) {
            holder.bind(getItem(i) as SearchResultsActionableCardCell, userPerformedAction)
        } else if (holder is ColorViewHolder) {
            // Spacer rows are filled with background_level_1 and sized to spacerHeight.
            holder.setHeightAndColor(ContextCompat.getColor(holder.itemView.context, R.color.background_level_1), spacerHeight)
        } else if (holder is OfflineBannerCell) {
            holder.bind(getItem(i) as SearchResultsCell)
        }

        if (animateEntries) {
            // Each row starts 200 dp lower and fully transparent, then rises and fades in over
            // 1000 ms. The start delay grows with position: row 0 waits 150 ms, and row 3 waits
            // 375 ms.
            val offset = DimensionUtils.dpToPixelsInt(200, holder.itemView.context)
            holder.itemView.translationY = offset.toFloat()
            holder.itemView.alpha = 0f
            holder.itemView.animate()
                    .translationY(0f)
                    .alpha(1f)
                    .setStartDelay(75L * (i + 2))
                    .setDuration(1000)
                    .setInterpolator(AnimationInterpolator())
                    .withEndAction { onItemAnimationEnd() }
                    .start()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder: RecyclerView.ViewHolder
        when (i) {
            1 -> holder = OfflineBannerCell.create(parent)
            2 -> holder = SearchSectionMessageCell.create(parent)
            3 -> holder = SearchMessageCell.create(parent)
            4 -> {
                val view = inflater.inflate(R.layout.search_actionable_cell, parent, false)
                holder = SearchActionable(view, selectedItem, owner)
            }
            5 -> {
                val cardView = inflater.inflate(R.layout.search_actionable_card_cell, parent, false)
                holder = SearchActionableCard(cardView, selectedItem, owner)
            }
            7 -> {
                val frameLayout = FrameLayout(parent.context)
                holder = ColorViewHolder(frameLayout)
            }
            else -> {
                holder = SectionViewHolder.create(parent)
                // Section headers and fallback types get five_o_padding on the left and right, or
                // 0 when resources are unavailable, while the inflated top and bottom padding is
                // kept.
                val dimensionPixelSize = parent.context?.resources?.getDimensionPixelSize(R.dimen.five_o_padding) ?: 0
                holder.itemView.setPadding(dimensionPixelSize, holder.itemView.paddingTop, dimensionPixelSize, holder.itemView.paddingBottom)
            }
        }
        return holder
    }
}
