/*
 * Callbacks from AvatarPickerCellHolder; both click methods receive the cell view, its item and
 * its adapter position.
 */
package com.calvalio.droid.royale.adapter.cells

import android.view.View
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerItem

interface AvatarPickerCellListener {
    fun onItemLongClick(view: View, item: AvatarPickerItem, itemIndex: Int)
    fun onTouchCancel()
    fun onItemClick(view: View, item: AvatarPickerItem, itemIndex: Int)
}
