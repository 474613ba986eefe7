/*
 * Groups sections under a title with an optional footer; pages are compared and hashed by value,
 * including the contents of the sections array.
 */
package com.calvalio.droid.shared.model.cpp.account_history

class AccountHistoryPage(
    val title: String,
    val sections: Array<AccountHistorySection>,
    val footer: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as AccountHistoryPage
        if (title != other.title) return false
        // contentEquals compares section by section using AccountHistorySection's own equals, so
        // the same order is required.
        if (!sections.contentEquals(other.sections)) return false
        if (footer != other.footer) return false
        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + sections.contentHashCode()
        result = 31 * result + (footer?.hashCode() ?: 0)
        return result
    }
}
