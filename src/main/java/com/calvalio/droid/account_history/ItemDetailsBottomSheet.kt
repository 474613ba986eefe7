/*
 * A bottom sheet that shows the details of one account-history item: a header, a table of rows and
 * a list of action buttons. create stores a Long in the fragment arguments, setUpViews hands it to
 * the view model, and onViewModelLoaded subscribes to the view model's sheet and navigation
 * streams. Each emitted ItemDetailsSheet is rendered by updateView, and each navigation event is
 * handled by its type string. Header and action button taps go to viewModel.updateSelection.
 * updateView depends on bindings having been assigned in onViewCreated.
 */
package com.calvalio.droid.account_history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import account.history.viewmodel.ItemDetailsSheetViewModel
import app.ui.binding.AccountHistoryItemBinding
import app.ui.binding.SheetHeaderBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.ScreenNavigator
import com.calvalio.droid.shared.core.service.MapBusinessService
import com.calvalio.droid.shared.model.cpp.MapLayer
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.account_history.ItemDetailsSheet
import com.calvalio.droid.shared.model.cpp.account_history.ItemDetailsSheetRow
import com.calvalio.droid.shared.screen.BasicViewModuleBottomSheet
import com.calvalio.droid.shared.ui.BottomSheetActionButton
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.SmartStringFormatter

class ItemDetailsBottomSheet :
    BasicViewModuleBottomSheet<ItemDetailsSheetViewModel>(
        R.layout.item_details_bottom_sheet,
        true,
        ItemDetailsSheetViewModel::class.java,
    ) {
    companion object Factory {
        /**
         * The Long is stored under a fully qualified key, and setUpViews reads it back under the
         * same key.
         */
        fun create(context: Long): ItemDetailsBottomSheet {
            val args = Bundle()
            args.putLong("com.calvalio.droid.account_history.ItemDetailsBottomSheet.context", context)

            val viewModule = ItemDetailsBottomSheet()
            viewModule.arguments = args

            return viewModule
        }
    }

    private lateinit var bindings: SheetHeaderBinding

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // bindings is lateinit, so calling updateView before this line runs throws
        // UninitializedPropertyAccessException.
        bindings = SheetHeaderBinding.bind(view)
    }

    override fun setUpViews() {
        // If arguments is null, null is passed. If the key is missing, Bundle.getLong returns 0.
        viewModel.performActionAsync(arguments?.getLong("com.calvalio.droid.account_history.ItemDetailsBottomSheet.context"))
    }

    override fun onViewModelLoaded() {
        // Both subscriptions are added to the base class's disposables collection.
        viewModel.observeItemDetailsSheet().subscribe({ updateView(it) }).also { disposables.add(it) }
        viewModel.observeNavigationEvents().subscribe({ handleNavigationEvent(it) }).also { disposables.add(it) }
    }

    private fun handleNavigationEvent(event: NavigationEvent) {
        // event.timestamp is the lookup key for every view model getter below. If a getter returns
        // null, the event is dropped without any feedback.
        when (event.type) {
            "ShowTicket" -> {
                // Both the feed and the map action must be non-null before the overlay action
                // runs. If either is missing, the method returns.
                val schedule = viewModel.getSharingSystemFeed(event.timestamp) ?: return
                val mapAction = viewModel.getMapLayerAction(event.timestamp) ?: return
                MapBusinessService.getIdentifierOverlay(
                    schedule.identifier,
                    activity as TransitActivity?,
                ).executeAction(mapAction, MapLayer(schedule.identifier, schedule.name), null, null, R.string.stats_profile)
            }

            "ShowRefundRequest" -> {
                // The refund sheet is shown through parentFragmentManager and only then is this
                // sheet dismissed, so the new sheet is not owned by this fragment.
                RefundBottomSheet.Factory.create(event.timestamp).show(parentFragmentManager, "refundBottomSheet")
                dismiss()
            }

            "ContactAgency" -> {
                val url = viewModel.getContactUrl(event.timestamp) ?: return
                ScreenNavigator.openCustomTab(context, url)
            }

            else -> {
                // Any type other than the three above throws a RuntimeException that includes the
                // type string.
                throw RuntimeException("Unknown navigation event " + event.type)
            }
        }
    }

    private fun updateView(itemDetailsSheet: ItemDetailsSheet) {
        bindings.title.setText(itemDetailsSheet.title)
        // The icon, header button and subtitle are each made VISIBLE only when present. Otherwise
        // they are set to GONE, so a view shown by an earlier emission is hidden again.
        if (itemDetailsSheet.icon != null) {
            bindings.headerIcon.setImageModel(itemDetailsSheet.icon)
            bindings.headerIcon.setVisibility(View.VISIBLE)
        } else {
            bindings.headerIcon.setVisibility(View.GONE)
        }
        if (itemDetailsSheet.button != null) {
            bindings.headerButton.bind(itemDetailsSheet.button, { viewModel.updateSelection(it) })
            bindings.headerButton.setVisibility(View.VISIBLE)
        } else {
            bindings.headerButton.setVisibility(View.GONE)
        }
        // The subtitle is hidden for both null and empty strings.
        if (!itemDetailsSheet.subtitle.isNullOrEmpty()) {
            SmartStringFormatter.setSmartText(itemDetailsSheet.subtitle, bindings.subtitle)
            bindings.subtitle.setVisibility(View.VISIBLE)
        } else {
            bindings.subtitle.setVisibility(View.GONE)
        }
        bindings.sectionTitle.setTitle(itemDetailsSheet.tableHeader)
        val context = bindings.root.context
        val layoutInflater = LayoutInflater.from(context)
        // Row views are reused only when the child count matches the new row count. For example, 3
        // existing children and 3 new rows are rebound in place, while 3 children and 4 rows
        // clears the container and inflates 4 new rows.
        if (bindings.rows.childCount != itemDetailsSheet.rows.size) {
            bindings.rows.removeAllViews()
            for (sheetRow in itemDetailsSheet.rows) {
                // Passing true attaches each inflated row to the rows container, which is how the
                // children get added.
                val accountHistoryItemBinding = AccountHistoryItemBinding.inflate(layoutInflater, bindings.rows, true)
                accountHistoryItemBinding.icon.setVisibility(View.GONE)
                // The 60 sp minimum height is converted to pixels with the current context.
                accountHistoryItemBinding.rootLayout.setMinHeight(DimensionUtils.spToPixelsInt(60, context))
                bindRow(accountHistoryItemBinding, sheetRow)
            }

            // The last row has no separator below it
            if (itemDetailsSheet.rows.isNotEmpty()) {
                // After a rebuild the container holds exactly rows.size children, so this index is
                // the last row. The reuse branch does not touch separators, so they keep the state
                // they had after the last rebuild.
                AccountHistoryItemBinding.bind(bindings.rows.getChildAt(itemDetailsSheet.rows.size - 1)).separator.setVisibility(View.GONE)
            }
        } else {
            var i = 0
            for (sheetRow2 in itemDetailsSheet.rows) {
                // Child i is treated as an AccountHistoryItemBinding row. The equal-count check
                // above ensures that every index exists.
                val accountHistoryItemBinding2 = AccountHistoryItemBinding.bind(bindings.rows.getChildAt(i))
                bindRow(accountHistoryItemBinding2, sheetRow2)
                i++
            }
        }
        // Buttons follow the same rule as rows: the container is rebuilt when the count differs
        // and rebound in place when it matches.
        if (bindings.buttons.childCount != itemDetailsSheet.buttons.size) {
            bindings.buttons.removeAllViews()
            for (button in itemDetailsSheet.buttons) {
                val bottomSheetActionButton = BottomSheetActionButton(context)
                bottomSheetActionButton.bind(button, { viewModel.updateSelection(it) })
                bindings.buttons.addView(bottomSheetActionButton)
            }
        } else {
            var j = 0
            for (button2 in itemDetailsSheet.buttons) {
                val childAt = bindings.buttons.getChildAt(j)
                (childAt as BottomSheetActionButton).bind(button2, { viewModel.updateSelection(it) })
                j++
            }
        }
    }

    /**
     * The title and subtitle are set for every row. The price view is shown only when price is
     * non-null, and is set to GONE otherwise so that a reused row does not keep an old price.
     */
    private fun bindRow(
        accountHistoryItemBinding: AccountHistoryItemBinding,
        sheetRow: ItemDetailsSheetRow,
    ) {
        accountHistoryItemBinding.title.setText(sheetRow.title)
        SmartStringFormatter.setSmartText(sheetRow.subtitle, accountHistoryItemBinding.subtitle)
        if (sheetRow.price != null) {
            SmartStringFormatter.setSmartText(sheetRow.price, accountHistoryItemBinding.price)
            accountHistoryItemBinding.price.setVisibility(View.VISIBLE)
        } else {
            accountHistoryItemBinding.price.setVisibility(View.GONE)
        }
    }
}
