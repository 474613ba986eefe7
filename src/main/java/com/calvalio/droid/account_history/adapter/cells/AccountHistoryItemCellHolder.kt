/*
 * Renders a whole group of account-history entries inside one RecyclerView row. bind clears the
 * row's LinearLayout and inflates one child per entry, filling its icon, title, formatted subtitle
 * and price and an accessibility description. Each child hands its entry's tapAction id to the
 * userPerformedAction callback given at construction, so the adapter decides what a tap does.
 */
package com.calvalio.droid.account_history.adapter.cells

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.calvalio.droid.shared.model.cpp.account_history.AccountHistoryItem
import com.calvalio.droid.shared.util.SmartStringFormatter

import extensions.setOnSafeClickListener

import app.ui.binding.AccountHistoryItemBinding

class AccountHistoryItemCellHolder(itemView: View, val userPerformedAction: (Long) -> Unit) : RecyclerView.ViewHolder(itemView) {
    private var items: Array<AccountHistoryItem>? = null
    fun bind(items: Array<AccountHistoryItem>) {
        this.items = items
        val rootLayout = itemView as LinearLayout
        // Clearing first lets a recycled holder be rebound without keeping children from its
        // previous group; an empty array leaves the row with no children.
        rootLayout.removeAllViews()
        val inflater = LayoutInflater.from(rootLayout.context)

        // Counts entries so that only the one at items.size - 1 hides its separator; with 3
        // entries, only index 2 does.
        var index = 0
        for (item in items) {
            // Passing true attaches each inflated child to rootLayout, so children appear in array
            // order.
            val binding = AccountHistoryItemBinding.inflate(inflater, rootLayout, true)
            binding.icon.setImageModel(item.icon)
            binding.title.text = item.title
            SmartStringFormatter.setSmartText(item.subtitle, binding.subtitle)
            SmartStringFormatter.setSmartText(item.price, binding.price)

            // The last row has no separator below it
            if (index == items.size - 1) {
                binding.separator.visibility = View.GONE
            }

            binding.rootLayout.contentDescription = SmartStringFormatter.getContentDescription(item.accessibilityLabel, rootLayout.context)

            binding.rootLayout.setOnSafeClickListener { _: View ->
                val tapAction = item.tapAction
                // An entry whose tapAction is null ignores taps.
                tapAction?.let { userPerformedAction.invoke(it) }
            }
            index++
        }
    }
}
