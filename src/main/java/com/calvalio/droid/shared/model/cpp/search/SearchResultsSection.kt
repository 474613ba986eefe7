/*
 * Groups result cells under an optional title; equality compares the title and the cells in order,
 * element by element, while the hash uses only the title.
 */
package com.calvalio.droid.shared.model.cpp.search

class SearchResultsSection(val title: String?, val cells: Array<SearchResultsCell>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SearchResultsSection

        if (title != other.title) return false
        if (!cells.contentEquals(other.cells)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        return result
    }
}
