/*
 * Shows a section title in the avatar picker and tints the title and separator with a stored
 * color. The color is kept in a field so that bind reapplies it to recycled cells. applyColors
 * lives in the companion so the same tinting can be used on any view with these ids.
 */
package com.calvalio.droid.royale.adapter.cells

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerSection
import com.calvalio.CAL.R

class AvatarPickerSectionCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Null until setColors is called; while null, bind leaves the title and separator colors as
     * they were.
     */
    private var colors: Colors? = null

    fun bind(avatarPickerSection: AvatarPickerSection) {
        itemView.findViewById<TextView>(R.id.sectionTitleTextView).text = avatarPickerSection.name
        applyColors(colors, itemView)
    }

    fun setColors(colors: Colors?) {
        this.colors = colors
        applyColors(colors, itemView)
    }

    companion object {
        fun applyColors(colors: Colors?, view: View?) {
            colors?.let {
                view?.let {
                    val color = colors.get(view.context)
                    // Nullable lookups let a view lacking the title or separator be passed; a
                    // missing one is skipped.
                    view.findViewById<TextView?>(R.id.sectionTitleTextView)?.setTextColor(color)
                    view.findViewById<View?>(R.id.separator)?.setBackgroundColor(color)
                }
            }
        }
    }
}
