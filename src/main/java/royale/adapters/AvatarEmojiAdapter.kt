package royale.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.royale.adapter.cells.AvatarPickerCellHolder
import com.calvalio.droid.royale.adapter.cells.AvatarPickerCellListener
import com.calvalio.droid.royale.adapter.cells.AvatarPickerSectionCellHolder
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerItem
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerSection

/**
 * Told which visible cell must change without a rebind: its check tint, or whether its check
 * shows.
 */
interface AvatarColorListener {
    fun onColorChanged(color: Colors, position: Int)
    fun onCheckVisibilityChanged(visible: Boolean, position: Int)
}

private class AvatarEmojiDiffUtil : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = when {
        oldItem is AvatarPickerSection && newItem is AvatarPickerSection -> oldItem.name == newItem.name
        oldItem is AvatarPickerItem && newItem is AvatarPickerItem -> oldItem.itemId == newItem.itemId
        else -> false
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
}

/**
 * The flattened emoji list of AvatarPickerEmojis: view type 0 is a section header (a full grid
 * row), 1 an emoji or image cell. Selection and colour changes reach the cells on screen through
 * the colour listener, so the check can animate instead of the cell being rebound.
 */
class AvatarEmojiAdapter : ListAdapter<Any, RecyclerView.ViewHolder>(AvatarEmojiDiffUtil()) {
    private var colors: Colors? = null
    private var avatarColor: Colors? = null
    private var selectedPosition = -1
    private var colorListener: AvatarColorListener? = null
    private var cellListener: AvatarPickerCellListener? = null
    private var layoutManager: GridLayoutManager? = null

    fun attachLayoutManager(layoutManager: GridLayoutManager) {
        this.layoutManager = layoutManager
    }

    fun setColorListener(listener: AvatarColorListener) {
        colorListener = listener
    }

    fun setCellListener(listener: AvatarPickerCellListener) {
        cellListener = listener
    }

    /**
     * Section titles and separators take these colours on their next bind.
     */
    fun setColors(colors: Colors?) {
        this.colors = colors
    }

    /**
     * Retints the check of the selected cell at once; other cells take the colour when bound.
     */
    fun setAvatarColor(avatarColor: Colors) {
        this.avatarColor = avatarColor
        if (selectedPosition >= 0) colorListener?.onColorChanged(avatarColor, selectedPosition)
    }

    /**
     * The previous cell hides its check and the new one reveals it; the same position again
     * changes nothing.
     */
    fun setSelectedPosition(position: Int) {
        if (position == selectedPosition) return
        val previous = selectedPosition
        selectedPosition = position
        if (previous >= 0) colorListener?.onCheckVisibilityChanged(false, previous)
        if (position >= 0) colorListener?.onCheckVisibilityChanged(true, position)
    }

    /**
     * The avatar colour the cells are tinted with now, for the skin tone picker opened over them.
     */
    fun currentColors(): Colors? = avatarColor

    override fun getItemViewType(position: Int): Int = if (getItem(position) is AvatarPickerSection) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            AvatarPickerSectionCellHolder(inflater.inflate(R.layout.avatar_picker_section_cell, parent, false))
        } else {
            AvatarPickerCellHolder(inflater.inflate(R.layout.avatar_picker_cell, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is AvatarPickerSectionCellHolder && item is AvatarPickerSection) {
            holder.setColors(colors)
            holder.bind(item)
        } else if (holder is AvatarPickerCellHolder && item is AvatarPickerItem) {
            holder.bind(item, position == selectedPosition, avatarColor, cellListener)
        }
    }
}
