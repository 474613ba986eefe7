/*
 * Turns two icon groups into one list that can be shown as sections.
 */
package com.calvalio.droid.shared.model.cpp

class FavoriteEditorList(val availableIcons: Array<FavoriteEditorItem>,
                         private val unavailableIcons: Array<FavoriteEditorItem>,
                         private val unavailableSectionTitle: String,
                         var selectedIndex: Int
) {
    /**
     * Returns a mixed list of items and a String header. With 2 available and 1 unavailable icon
     * it holds 4 entries: A, A, title, U. When there are no unavailable icons, the title is left
     * out too.
     */
    fun buildItemList(): ArrayList<Any> {
        val list = ArrayList<Any>()
        list.addAll(availableIcons)
        if (unavailableIcons.isNotEmpty()) {
            list.add(unavailableSectionTitle)
            list.addAll(unavailableIcons)
        }
        return list
    }
}
