/*
 * Lays out the emoji picker's sections as one flat list in which each section header is followed
 * by its items. The index math here converts between list positions and section indices.
 * flattenItems builds that list, and selectedPosition, getSectionOffset and findSectionIndex all
 * assume the same header-then-items order.
 */
package com.calvalio.droid.shared.model.cpp.royale

class AvatarPickerEmojis(
    private val selectedSectionIndex: Int,
    private val selectedItemIndex: Int,
    val sections: Array<AvatarPickerSection>,
    val allCategories: Array<AvatarPickerEmojiCategory>,
) {
    /**
     * Flat list index of the selected item, or -1 when there is no selection or the given indices
     * match no item.
     */
    var selectedPosition: Int = -1
        private set

    /**
     * Either index being -1 means nothing is selected, so no search is done.
     */
    init {
        if (selectedSectionIndex == -1 || selectedItemIndex == -1) {
            selectedPosition = -1
        } else {
            computeSelectedPosition()
        }
    }

    /**
     * Counts one slot for every header and one for every item until the selected pair is reached.
     * For sections A with 2 items and B with 3, section 1 item 1 lands at 5, after the A header,
     * A0, A1, the B header and B0.
     */
    private fun computeSelectedPosition() {
        var currentPosition = 0
        sections.forEachIndexed { index, sectionEntry ->
            // Increment for section header
            currentPosition++
            val items = sectionEntry.items
            if (items.isNotEmpty()) {
                items.forEachIndexed { itemIndex, _ ->
                    if (index == selectedSectionIndex && itemIndex == selectedItemIndex) {
                        selectedPosition = currentPosition
                        // This return leaves computeSelectedPosition as a whole, since
                        // forEachIndexed is inline, and so stops the scan at the first match.
                        return
                    }
                    currentPosition++
                }
            }
        }
    }

    /**
     * Returns the flat index of a section's header. With A holding 2 items, section 1 starts at 3.
     * sectionIndex must not be larger than sections.size.
     */
    fun getSectionOffset(sectionIndex: Int): Int {
        var currentPosition = 0
        for (index in 0 until sectionIndex) {
            val items = sections[index].items
            // Increment for section header + items
            currentPosition += items.size + 1
        }
        return currentPosition
    }

    /**
     * Returns the section that contains a flat position. With A holding 2 items and B holding 3,
     * position 4 is below 3 + 4 = 7, so the result is 1. Position 7 or higher gives -1.
     */
    fun findSectionIndex(position: Int): Int {
        var currentPosition = 0
        sections.forEachIndexed { index, _ ->
            // Increment for section header + items
            currentPosition += sections[index].items.size + 1
            if (position < currentPosition) {
                return index
            }
        }
        return -1
    }

    /**
     * The list mixes AvatarPickerSection headers with AvatarPickerItem entries, so callers must
     * check each element's type.
     */
    fun flattenItems(): ArrayList<Any> {
        val flattenedItems = arrayListOf<Any>()
        for (sectionEntry in sections) {
            flattenedItems.add(sectionEntry)
            flattenedItems.addAll(sectionEntry.items)
        }
        return flattenedItems
    }

    /**
     * Compares the contents of sections and categories, but not the selection indices, so two
     * pickers that differ only in their selection count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as AvatarPickerEmojis

        if (!sections.contentEquals(other.sections)) return false
        if (!allCategories.contentEquals(other.allCategories)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sections.contentHashCode()
        result = 31 * result + allCategories.contentHashCode()
        return result
    }
}
