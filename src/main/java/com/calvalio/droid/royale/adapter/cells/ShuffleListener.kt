/*
 * Receives taps on the shuffle button of AvatarPickerColorItemView.
 */
package com.calvalio.droid.royale.adapter.cells

interface ShuffleListener {
    fun onShuffleClick()
}
