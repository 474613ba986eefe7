/*
 * A bottom sheet that shows a refund breakdown for one item, identified by a Long passed through
 * create. It follows the same lifecycle as the item details sheet. The argument goes to the view
 * model in setUpViews, and the sheet and navigation streams are subscribed in onViewModelLoaded.
 * updateView writes a RefundSheet into the bindings, and navigation events either open the refund
 * policy URL or dismiss the sheet. Taps on the refund and secondary buttons go to
 * viewModel.updateSelection.
 */
package com.calvalio.droid.account_history

import android.os.Bundle
import android.view.View
import account.history.viewmodel.RefundSheetViewModel
import app.ui.binding.RefundDetailsBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.core.ScreenNavigator
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.account_history.RefundSheet
import com.calvalio.droid.shared.screen.BasicViewModuleBottomSheet
import com.calvalio.droid.shared.util.NumberFormatUtility
import com.calvalio.droid.shared.util.SmartStringFormatter

class RefundBottomSheet :
    BasicViewModuleBottomSheet<RefundSheetViewModel>(
        R.layout.refund_bottom_sheet,
        true,
        RefundSheetViewModel::class.java,
    ) {
    companion object Factory {
        /**
         * The Long is stored under a fully qualified key that setUpViews reads back.
         */
        fun create(context: Long): RefundBottomSheet {
            val args = Bundle()
            args.putLong("com.calvalio.droid.account_history.RefundBottomSheet.context", context)

            val viewModule = RefundBottomSheet()
            viewModule.arguments = args

            return viewModule
        }
    }

    private lateinit var bindings: RefundDetailsBinding

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // bindings is lateinit and is assigned here, so updateView relies on this running first.
        bindings = RefundDetailsBinding.bind(view)
    }

    override fun setUpViews() {
        // If arguments is null, null is passed. If the key is absent, getLong returns 0.
        viewModel.performActionAsync(arguments?.getLong("com.calvalio.droid.account_history.RefundBottomSheet.context"))
    }

    override fun onViewModelLoaded() {
        // Both subscriptions are kept in the base class's disposables.
        viewModel.observeRefundSheet().subscribe({ updateView(it) }).also { disposables.add(it) }
        viewModel.observeNavigationEvents().subscribe({ handleNavigationEvent(it) }).also { disposables.add(it) }
    }

    private fun handleNavigationEvent(event: NavigationEvent) {
        when (event.type) {
            "ShowRefundPolicy" -> {
                // The timestamp is the key used to look up the policy URL. When no URL is found,
                // the event is ignored.
                val url = viewModel.getRefundPolicyUrl(event.timestamp) ?: return
                ScreenNavigator.openCustomTab(context, url)
            }

            "Dismiss" -> {
                dismiss()
            }

            else -> {
                // Any type other than ShowRefundPolicy or Dismiss throws a RuntimeException that
                // names the type.
                throw RuntimeException("Unknown navigation event " + event.type)
            }
        }
    }

    private fun updateView(refundSheet: RefundSheet) {
        val context = bindings.rootLayout.context
        // The service colour is resolved once and applied to the title, the total label and the
        // total amount.
        val color = refundSheet.serviceColor.get(context)
        bindings.title.setText(refundSheet.title)
        bindings.title.setTextColor(color)
        if (!refundSheet.subtitle.isNullOrEmpty()) {
            SmartStringFormatter.setSmartText(refundSheet.subtitle, bindings.subtitle)
            bindings.subtitle.setVisibility(View.VISIBLE)
        } else {
            bindings.subtitle.setVisibility(View.GONE)
        }
        // A single currency formats all four amounts on the sheet.
        val currency = refundSheet.currency
        val originalPrice = refundSheet.originalPrice
        // Each optional amount shows or hides its value and its label together. For example, a
        // null originalPrice sets both originalPrice and original to GONE, so no label appears
        // without a value.
        if (originalPrice != null) {
            bindings.originalPrice.setText(NumberFormatUtility.formatCurrencyFor(originalPrice, currency))
            bindings.originalPrice.setVisibility(View.VISIBLE)
            bindings.original.setVisibility(View.VISIBLE)
        } else {
            bindings.originalPrice.setVisibility(View.GONE)
            bindings.original.setVisibility(View.GONE)
        }
        val refundedPrice = refundSheet.refundedPrice
        if (refundedPrice != null) {
            bindings.refundFeePrice.setText(NumberFormatUtility.formatCurrencyFor(refundedPrice, currency))
            bindings.refundFeePrice.setVisibility(View.VISIBLE)
            bindings.refundFee.setVisibility(View.VISIBLE)
        } else {
            bindings.refundFeePrice.setVisibility(View.GONE)
            bindings.refundFee.setVisibility(View.GONE)
        }
        val serviceFee = refundSheet.serviceFee
        if (serviceFee != null) {
            bindings.nonRefundablePrice.setText(NumberFormatUtility.formatCurrencyFor(serviceFee, currency))
            bindings.nonRefundablePrice.setVisibility(View.VISIBLE)
            bindings.nonRefundable.setVisibility(View.VISIBLE)
        } else {
            bindings.nonRefundablePrice.setVisibility(View.GONE)
            bindings.nonRefundable.setVisibility(View.GONE)
        }
        // The total amount is formatted without a null check, unlike the three optional amounts
        // above.
        bindings.totalRefundPrice.setText(NumberFormatUtility.formatCurrencyFor(refundSheet.amount, currency))
        bindings.totalRefundPrice.setTextColor(color)
        bindings.totalRefund.setTextColor(color)
        // The refund button is bound on every update, and its taps go to updateSelection.
        bindings.refundButton.bind(
            refundSheet.refundButton,
            {
                viewModel.updateSelection(
                    it,
                )
            },
        )
        // The secondary button is bound and shown only when present. Otherwise it is set to GONE,
        // which also hides it if an earlier emission had shown it.
        if (refundSheet.secondaryButton != null) {
            bindings.refundPolicy.bind(
                refundSheet.secondaryButton,
                {
                    viewModel.updateSelection(
                        it,
                    )
                },
            )
            bindings.refundPolicy.setVisibility(View.VISIBLE)
        } else {
            bindings.refundPolicy.setVisibility(View.GONE)
        }
    }
}
