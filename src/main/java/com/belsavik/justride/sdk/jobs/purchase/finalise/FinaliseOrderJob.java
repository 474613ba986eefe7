/*
 * Turns a cached order into a cached finalised order ready for payment. Steps run in a fixed
 * order, and the first failure ends the call with a PurchaseError. The brand must allow SDK
 * purchases, the order must be in the orders cache and must have at least one line item. The fee,
 * the paying account and the payment options must all be fetched. The amount due is the order
 * total plus the fee. The finalised order gets a new id of its own, separate from the order's, and
 * is stored in the finalised orders cache before it is returned.
 */
package com.belsavik.justride.sdk.jobs.purchase.finalise;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.purchase.FinalisedOrderInternal;
import com.belsavik.justride.sdk.internal.models.purchase.Order;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOption;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOptionsInternal;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.PurchaseModes;
import com.belsavik.justride.sdk.jobs.purchase.get.GetAccountIdForPaymentsJob;
import com.belsavik.justride.sdk.jobs.purchase.get.GetFeeJob;
import com.belsavik.justride.sdk.jobs.purchase.get.GetPaymentOptionsJob;
import com.belsavik.justride.sdk.jobs.purchase.payment.PaymentOptionsInternalFactory;
import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.purchase.OrderSummary;
import com.belsavik.justride.sdk.models.ticket.Price;
import com.belsavik.justride.sdk.platform.crypto.PlatformUUIDGenerator;
import com.belsavik.justride.sdk.platform.geolocation.PlatformGeolocationService;
import com.belsavik.justride.sdk.state.FinalisedOrdersCache;
import com.belsavik.justride.sdk.state.OrdersCache;

import java.util.List;

/**
 * Fixes an order for payment: its line items, the fee and the amount due, and the ways the
 * account may pay it. The finalised order is cached under a new id for the payment steps.
 */
public class FinaliseOrderJob {

    private final GetFeeJob.Factory getFeeJobFactory;
    private final GetLoginStatusUseCase getLoginStatusUseCase;
    private final GetAccountIdForPaymentsJob getAccountIdForPaymentsJob;
    private final GetPaymentOptionsJob getPaymentOptionsJob;
    private final FinalisedOrdersCache finalisedOrdersCache;
    private final LineItemListFactory lineItemListFactory;
    private final OrdersCache ordersCache;
    private final PurchaseModes purchaseModes;
    private final PlatformUUIDGenerator uuidGenerator;
    private final PaymentOptionsInternalFactory paymentOptionsInternalFactory;
    private final PlatformGeolocationService geolocationService;

    public FinaliseOrderJob(final GetFeeJob.Factory getFeeJobFactory,
                            final GetLoginStatusUseCase getLoginStatusUseCase,
                            final GetAccountIdForPaymentsJob getAccountIdForPaymentsJob,
                            final GetPaymentOptionsJob getPaymentOptionsJob,
                            final FinalisedOrdersCache finalisedOrdersCache,
                            final LineItemListFactory lineItemListFactory,
                            final OrdersCache ordersCache,
                            final PurchaseModes purchaseModes,
                            final PlatformUUIDGenerator uuidGenerator,
                            final PaymentOptionsInternalFactory paymentOptionsInternalFactory,
                            final PlatformGeolocationService geolocationService) {
        this.getFeeJobFactory = getFeeJobFactory;
        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.getAccountIdForPaymentsJob = getAccountIdForPaymentsJob;
        this.getPaymentOptionsJob = getPaymentOptionsJob;
        this.finalisedOrdersCache = finalisedOrdersCache;
        this.lineItemListFactory = lineItemListFactory;
        this.ordersCache = ordersCache;
        this.purchaseModes = purchaseModes;
        this.uuidGenerator = uuidGenerator;
        this.paymentOptionsInternalFactory = paymentOptionsInternalFactory;
        this.geolocationService = geolocationService;
    }

    public JobResult<FinalisedOrderInternal> getFinalisedOrder(final OrderSummary orderSummary) {
        // This check runs before the cache lookup, so a brand without SDK purchases gets this
        // error even for an unknown order id.
        if (!purchaseModes.isSDKPurchaseModeAvailable()) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_SDK_PURCHASE_MODE_NOT_FOUND,
                    "Purchases through the SDK are not enabled for this brand"));
        }
        final Order order = ordersCache.getOrderById(orderSummary.getOrderId());
        if (order == null) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_NO_ORDER_FOUND_WITH_GIVEN_ID,
                    "No order " + orderSummary.getOrderId()));
        }
        final List<LineItem> lineItems = lineItemListFactory.create(order);
        // An order with no selections, or only selections of products it does not offer, stops
        // here with code 900 before any network call.
        if (lineItems.isEmpty()) {
            return new JobResult<>(null, new PurchaseError(900, "The order has no products"));
        }
        final JobResult<Price> fee = getFeeJobFactory.create(order).execute();
        if (fee.hasFailed()) {
            // Fee and payment-option failures are both reported as code 200, with the underlying
            // failure as cause.
            return new JobResult<>(null, new PurchaseError(200, "Underlying network error.", fee.getFailure()));
        }
        final Price total = order.getTotalPrice();
        // A null fee counts as zero in the total's currency. The fee's own currency is never used:
        // a total of 250 and a fee of 30 give 280 due, in the total's currency.
        final Price transactionFee = fee.getSuccess() != null ? fee.getSuccess() : new Price(total.getCurrencyCode(), 0);
        final Price paymentDue = new Price(total.getCurrencyCode(), total.getAmount() + transactionFee.getAmount());
        // The account is fetched after the fee, so a fee failure is reported without looking up
        // the account.
        final JobResult<String> accountId = getAccountIdForPaymentsJob.getAccountIdForPayments();
        if (accountId.hasFailed()) {
            return new JobResult<>(null, new PurchaseError(900, "Unexpected error", accountId.getFailure()));
        }
        // Ask for a location now, so the payment that follows can send a fresh one.
        geolocationService.requestLocationUpdate();
        // Payment options are requested for the sub-brand of the first line item only, with the
        // full amount due.
        final String subBrandId = lineItems.get(0).getProduct().getSubBrandId();
        final JobResult<List<PaymentOption>> options =
                getPaymentOptionsJob.execute(subBrandId, accountId.getSuccess(), paymentDue.getAmount());
        if (options.hasFailed()) {
            return new JobResult<>(null, new PurchaseError(200, "Underlying network error.", options.getFailure()));
        }
        String ledgerPosition = null;
        // Every option is checked, and a later non-null ledger position replaces an earlier one.
        // The last option that has one wins; with none, the value stays null.
        for (final PaymentOption option : options.getSuccess()) {
            if (option.getLedgerPosition() != null) {
                ledgerPosition = option.getLedgerPosition();
            }
        }
        // The currency passed is that of the amount due, which is the order total's currency.
        final PaymentOptionsInternal paymentOptions = paymentOptionsInternalFactory.create(options.getSuccess(), true, paymentDue.getCurrencyCode());
        final FinalisedOrderInternal finalisedOrder = new FinalisedOrderInternal(
                uuidGenerator.generateUUID(), lineItems, paymentDue, paymentOptions, total, transactionFee,
                order.getOriginStation(), order.getDestinationStation(), ledgerPosition);
        // The finalised order is cached before returning, so the payment steps can find it by the
        // new id.
        finalisedOrdersCache.addFinalisedOrder(finalisedOrder);
        return new JobResult<>(finalisedOrder, null);
    }
}
