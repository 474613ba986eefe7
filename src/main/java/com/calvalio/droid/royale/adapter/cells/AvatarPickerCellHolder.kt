/*
 * Holds one avatar picker cell, which shows either an emoji as text or a named drawable, plus a
 * check mark for selection. The click, long-click and touch listeners are installed once in init
 * and read item and listener when the event fires, so they forward whatever bind stored last.
 * Before the first bind the item is null and clicks and long clicks are ignored. longPressActive
 * links the long click to a later touch cancel, and this class only ever sets it to true.
 */
package com.calvalio.droid.royale.adapter.cells

import android.graphics.PorterDuff
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerItem
import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.CAL.R

class AvatarPickerCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var item: AvatarPickerItem? = null
        private set
    var listener: AvatarPickerCellListener? = null
        private set
    /**
     * Once true, every ACTION_CANCEL touch event on the cell is reported through onTouchCancel.
     */
    var longPressActive = false

    init {
        itemView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_CANCEL && longPressActive) {
                listener?.onTouchCancel()
            }
            // Returning false leaves the event unconsumed, so the normal click and long-click
            // handling still runs.
            false
        }
        itemView.setOnClickListener {
            item?.let {
                // adapterPosition is read at click time, so it gives the cell's current place in
                // the adapter rather than the place it had when bound.
                listener?.onItemClick(itemView, it, adapterPosition)
            }
        }
        itemView.setOnLongClickListener {
            item?.let {
                longPressActive = true
                listener?.onItemLongClick(itemView, it, adapterPosition)
            }
            // Returning true consumes the long press, so a plain click is not also fired when the
            // finger lifts.
            true
        }
    }

    /**
     * Stores the listener and item before touching views, because the listeners from init read
     * these fields. A null colors leaves the check tint unchanged.
     */
    fun bind(avatarPickerItem: AvatarPickerItem, selected: Boolean, colors: Colors?, listener: AvatarPickerCellListener?) {
        this.listener = listener
        this.item = avatarPickerItem
        // For EMOJI the itemId is the text shown; for any other type it is a name passed to
        // ImageLoader.getDrawableByName. The unused view is GONE so it takes no space.
        if (avatarPickerItem.type == AvatarPickerItem.Type.EMOJI) {
            itemView.findViewById<TextView>(R.id.emojiTextView).text = avatarPickerItem.itemId
            itemView.findViewById<TextView>(R.id.emojiTextView).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.avatarImageView).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.emojiTextView).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.avatarImageView).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.avatarImageView).setImageDrawable(ImageLoader.getDrawableByName(itemView.context, avatarPickerItem.itemId))
        }

        setIconColor(colors)
        itemView.findViewById<ImageView>(R.id.checkImageView).visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Tints only the check mark. With null colors the earlier tint stays, which on a recycled cell
     * can come from a previous bind.
     */
    fun setIconColor(colors: Colors?) {
        colors?.let {
            itemView.findViewById<ImageView>(R.id.checkImageView).setColorFilter(colors.get(itemView.context), PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Showing runs a circular reveal centred at (height/2, height/2) with end radius equal to the
     * width, e.g. a 48×48 mark grows from (24, 24) to radius 48. Hiding is immediate, and
     * INVISIBLE keeps the mark's layout space.
     */
    fun animateCheckVisibility(visible: Boolean) {
        if (visible) {
            itemView.findViewById<ImageView>(R.id.checkImageView).visibility = View.VISIBLE
            ViewAnimationUtils.createCircularReveal(
                itemView.findViewById(R.id.checkImageView),
                itemView.findViewById<ImageView>(R.id.checkImageView).height / 2,
                itemView.findViewById<ImageView>(R.id.checkImageView).height / 2,
                0f,
                itemView.findViewById<ImageView>(R.id.checkImageView).width.toFloat()
            ).start()
        } else {
            itemView.findViewById<ImageView>(R.id.checkImageView).visibility = View.INVISIBLE
        }
    }
}
