/*
 * Callback for an avatar picker, giving the chosen item and its index.
 */
package app.listeners

import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerItem

interface AvatarPickerListener {
    fun onItemSelected(item: AvatarPickerItem, index: Int)
}
