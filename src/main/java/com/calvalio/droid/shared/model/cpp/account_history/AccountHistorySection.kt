/*
 * Groups history items under a title with a private text color; equality and hashing use all three
 * fields, with items compared by content.
 */
package com.calvalio.droid.shared.model.cpp.account_history

import com.calvalio.droid.shared.model.cpp.Colors

class AccountHistorySection(
    val title: String,
    private val textColor: Colors,
    val items: Array<AccountHistoryItem>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as AccountHistorySection
        if (title != other.title) return false
        if (textColor != other.textColor) return false
        // Items must match in count and order, and each pair is compared with
        // AccountHistoryItem.equals, which ignores tap actions.
        if (!items.contentEquals(other.items)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + textColor.hashCode()
        result = 31 * result + items.contentHashCode()
        return result
    }
}
