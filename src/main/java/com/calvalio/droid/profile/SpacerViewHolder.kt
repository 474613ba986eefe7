/*
 * Holds an inflated empty-lines row; Factory.create inflates it without attaching it, since
 * RecyclerView attaches holder views itself.
 */
package com.calvalio.droid.profile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ProfileEmptyLinesBinding

class SpacerViewHolder(binding: ProfileEmptyLinesBinding) :
    RecyclerView.ViewHolder(binding.root) {
    companion object Factory {
        fun create(parent: ViewGroup): SpacerViewHolder {
            val binding = ProfileEmptyLinesBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return SpacerViewHolder(binding)
        }
    }
}
