/*
 * Tells DiffUtil how two lists of nearby services differ. Entries count as the same item when
 * their idRef values match, and as unchanged when they are equal.
 */
package com.calvalio.droid.nearby.adapter

import androidx.recyclerview.widget.DiffUtil

import com.calvalio.droid.shared.model.cpp.NearbyService

class NearbyServiceDiffCallback(private val oldList: List<NearbyService?>, private val newList: List<NearbyService?>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldService = oldList[oldItemPosition]
        val newService = newList[newItemPosition]
        // A null entry gives a null id. So two null entries, or a null entry and a service whose
        // idRef is null, count as the same item.
        return oldService?.idRef == newService?.idRef
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
