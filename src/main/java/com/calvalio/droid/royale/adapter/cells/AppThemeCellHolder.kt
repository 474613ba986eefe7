/*
 * Binds one app theme item into a recycler cell. An item with no itemId shows an empty round
 * badge, and any other item shows a logo on the app icon background; both layers are then tinted
 * with the item's light colors. The image, background, tints, selection mark, accessibility text
 * and click listener are all set on every bind, so a recycled cell keeps none of them from its
 * previous item.
 */
package com.calvalio.droid.royale.adapter.cells

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.AppThemeItem

class AppThemeCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(item: AppThemeItem, userPerformedAction: (appThemeId: Long) -> Unit) {
        var contentDescription = item.accessibilityDescription
        if (item.itemId == null) {
            itemView.findViewById<ImageView>(R.id.iconImageView).setImageDrawable(null)
            itemView.findViewById<ImageView>(R.id.iconImageView).setBackgroundResource(R.drawable.round_badge_96)
        } else {
            itemView.findViewById<ImageView>(R.id.iconImageView).setImageResource(R.drawable.ic_transit_logo)
            itemView.findViewById<ImageView>(R.id.iconImageView).setBackgroundResource(R.drawable.app_icon_background)
            // Appends the itemId with each hyphen turned into a space, e.g. a description "Theme"
            // and itemId "dark-blue" give "Theme: dark blue".
            contentDescription = "$contentDescription: ${item.itemId?.replace("-", " ")}"
        }

        // Tints the background set in either branch above, so it must run after those
        // setBackgroundResource calls; SRC_IN keeps the drawable's shape and replaces its color.
        itemView.findViewById<ImageView>(R.id.iconImageView).background.colorFilter = PorterDuffColorFilter(item.backgroundColor.light, PorterDuff.Mode.SRC_IN)
        itemView.findViewById<ImageView>(R.id.iconImageView).setColorFilter(item.foregroundColor.light, PorterDuff.Mode.SRC_IN)
        itemView.findViewById<ImageView>(R.id.selectedImageView).visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
        itemView.contentDescription = contentDescription

        // With no nativeHandle the listener passed is null, so taps do nothing; otherwise the
        // handle is read again at tap time and passed on as a Long.
        itemView.setOnClickListener(item.nativeHandle?.let {
            View.OnClickListener { _ ->
                item.nativeHandle?.let { handle -> userPerformedAction(handle.toLong()) }
            }
        })
    }
}
