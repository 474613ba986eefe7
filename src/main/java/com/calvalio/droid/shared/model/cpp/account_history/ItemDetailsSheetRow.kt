/*
 * Holds one table row of a detail sheet, with an optional price.
 */
package com.calvalio.droid.shared.model.cpp.account_history

class ItemDetailsSheetRow(
    val title: String,
    val subtitle: String,
    val price: String?,
)
