/*
 * Shows a show-more row whose label comes from the item's bottom button title. Tapping the row
 * asks the profile screen to refresh instead of expanding anything locally. The screen is fixed
 * when the holder is created and shared by every bind.
 */
package com.calvalio.droid.profile

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.calvalio.droid.shared.model.cpp.UserProfileShowMoreItem

import app.ui.binding.ShowLinesCellBinding

import extensions.clicks

class ProfileShowLinesViewHolder(
    private val binding: ShowLinesCellBinding,
    private val screen: ProfileScreen,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(userProfileShowMoreItem: UserProfileShowMoreItem) {
        binding.showLinesTitle.setText(userProfileShowMoreItem.bottomButtonTitle)
        binding.root.clicks {
            screen.refresh()
        }
    }

    companion object {
        fun create(parent: ViewGroup, screen: ProfileScreen): ProfileShowLinesViewHolder {
            val binding = ShowLinesCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ProfileShowLinesViewHolder(binding, screen)
        }
    }
}
