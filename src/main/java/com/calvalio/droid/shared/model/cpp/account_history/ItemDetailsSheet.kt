/*
 * Holds the content of an item detail sheet: an optional icon and button, title texts, table rows
 * and a list of buttons.
 */
package com.calvalio.droid.shared.model.cpp.account_history

import com.calvalio.droid.shared.model.cpp.ImageViewModel

class ItemDetailsSheet(
    val icon: ImageViewModel?,
    val button: AccountHistorySheetButton?,
    val title: String,
    val subtitle: String?,
    val tableHeader: String,
    val rows: Array<ItemDetailsSheetRow>,
    val buttons: Array<AccountHistorySheetButton>,
)
