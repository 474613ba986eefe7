/*
 * Shows a favorites editor grid where plain String items become section-header rows and
 * FavoriteEditorItem items become icon cells. The DiffUtil callback passed to ListAdapter matches
 * cells by favoriteType and redraws them when availability or image name changes. getItemViewType
 * sorts each row into one of four view types, and onCreateViewHolder builds a header holder or an
 * icon holder for that type. The click lambda from the constructor goes to every icon holder.
 * HeaderViewHolder is public so code outside the adapter can tell header rows apart by their
 * holder class.
 */
package com.calvalio.droid.favorite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.FavoriteEditorItem
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.FontUtility

/**
 * The list mixes String headers with FavoriteEditorItem cells, so items are typed as Any and every
 * branch below checks the type first.
 */
class FavoriteEditorAdapter(private val userPerformedAction: (FavoriteEditorItem) -> Unit) : ListAdapter<Any, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Any>() {
    /**
     * DiffUtil calls this only for pairs that areItemsTheSame accepted. When newItem is a
     * FavoriteEditorItem, oldItem then matched it by favoriteType, so the cast holds.
     */
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return if (newItem is FavoriteEditorItem) {
            oldItem as FavoriteEditorItem
            oldItem.favoriteType == newItem.favoriteType
                    && oldItem.isAvailable == newItem.isAvailable
                    && oldItem.imageName == newItem.imageName
        } else {
            oldItem == newItem
        }
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return if (newItem is FavoriteEditorItem && oldItem is FavoriteEditorItem) {
            oldItem.favoriteType == newItem.favoriteType
        } else {
            oldItem == newItem
        }
    }
}) {
    // Stays null until set. Setting it does not redraw anything; getItemViewType reads the new
    // value the next time the list asks for view types.
    private var highlightedPosition: Int? = null

    fun setHighlightedPosition(position: Int) {
        highlightedPosition = position
    }

    // 0: section header, 1: available icon, 2: unavailable icon, 3: available icon at the highlighted position
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item is String) {
            0
        } else {
            val cell = item as FavoriteEditorItem
            if (cell.isAvailable) {
                // With highlightedPosition 3, an available item at position 3 gets type 3 and one
                // at position 4 gets type 1. An unavailable item at position 3 still gets type 2.
                if (highlightedPosition == null || position != highlightedPosition) 1 else 3
            } else {
                2
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FavoriteEditorIconCellHolder) {
            val item = getItem(position)
            holder.bind(item as FavoriteEditorItem)
        } else if (holder is HeaderViewHolder) {
            holder.textView.text = getItem(position) as String
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Header rows are built in code rather than inflated.
        if (viewType == 0) {
            val layout = FrameLayout(parent.context)
            layout.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            return HeaderViewHolder(layout)
        }
        // Types 1, 2 and 3 all inflate the same layout. The flag passed to the holder is true only
        // for type 3.
        val view = inflater.inflate(R.layout.cell_favorite_editor_icon, parent, false)
        val available = viewType == 3
        return FavoriteEditorIconCellHolder(view, available, userPerformedAction)
    }

    // The init block casts itemView to FrameLayout, so it must get the FrameLayout that
    // onCreateViewHolder builds for type 0.
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView

        init {
            textView = TextView(itemView.context)
            val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            // The 28dp top margin separates each section from the cells above it.
            params.setMargins(0, DimensionUtils.dpToPixelsInt(28, textView.context), 0, 0)
            textView.layoutParams = params
            textView.typeface = FontUtility.getRegularTypeface(textView.context)
            (itemView as FrameLayout).addView(textView)
        }
    }
}
