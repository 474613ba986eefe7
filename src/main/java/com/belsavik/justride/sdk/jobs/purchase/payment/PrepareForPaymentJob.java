/*
 * Three public entry points run their own checks and then share the private prepareForPayment.
 * Card payments verify the card, split payments verify both cards, and stored value payments check
 * the entitlement. The shared step checks SDK purchase mode, finds the order in the finalised
 * orders cache, then fetches login status and wallet id, returning the first failure it meets. On
 * success it bundles order, login status and wallet id into PaymentVariables.
 */
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.purchase.FinalisedOrderInternal;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentVariables;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.config.PurchaseModes;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletIdUseCase;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.purchase.PaymentData;
import com.belsavik.justride.sdk.models.purchase.PurchaseOptions;
import com.belsavik.justride.sdk.state.FinalisedOrdersCache;

/**
 * Checks a payment may go ahead (SDK purchases on, the order finalised, the card plausible,
 * stored value allowed when it pays) and gathers what the request needs.
 */
public class PrepareForPaymentJob {

    private final PurchaseModes purchaseModes;
    private final ApiEntitlements apiEntitlements;
    private final FinalisedOrdersCache finalisedOrdersCache;
    private final GetWalletIdUseCase getWalletIdUseCase;
    private final GetLoginStatusUseCase getLoginStatusUseCase;
    private final VerifyPaymentCardJob verifyPaymentCardJob;

    public PrepareForPaymentJob(final PurchaseModes purchaseModes,
                                final ApiEntitlements apiEntitlements,
                                final FinalisedOrdersCache finalisedOrdersCache,
                                final GetWalletIdUseCase getWalletIdUseCase,
                                final GetLoginStatusUseCase getLoginStatusUseCase,
                                final VerifyPaymentCardJob verifyPaymentCardJob) {
        this.purchaseModes = purchaseModes;
        this.apiEntitlements = apiEntitlements;
        this.finalisedOrdersCache = finalisedOrdersCache;
        this.getWalletIdUseCase = getWalletIdUseCase;
        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.verifyPaymentCardJob = verifyPaymentCardJob;
    }

    public JobResult<PaymentVariables> prepareForPayment(final String finalisedOrderId,
                                                         final PaymentData paymentData,
                                                         final PurchaseOptions purchaseOptions) {
        // The card is verified before the mode check, so a bad card is reported even where SDK
        // purchases are off.
        final JobResult<Void> verified = verifyPaymentCardJob.verify(paymentData);
        if (verified.hasFailed()) {
            return new JobResult<>(null, verified.getFailure());
        }
        // With one argument this calls the private overload, which runs the shared checks.
        return prepareForPayment(finalisedOrderId);
    }

    /**
     * The checks for an order paid with two cards; the e-mail address is the guest's receipt
     * address and is not checked here.
     */
    public JobResult<PaymentVariables> prepareForSplitPayment(final String finalisedOrderId,
                                                              final PaymentData paymentData1,
                                                              final PaymentData paymentData2,
                                                              final String emailAddress,
                                                              final PurchaseOptions purchaseOptions) {
        // The first card is checked before the second; if it fails, the second is not verified at
        // all.
        for (final PaymentData paymentData : new PaymentData[]{paymentData1, paymentData2}) {
            final JobResult<Void> verified = verifyPaymentCardJob.verify(paymentData);
            if (verified.hasFailed()) {
                return new JobResult<>(null, verified.getFailure());
            }
        }
        return prepareForPayment(finalisedOrderId);
    }

    /**
     * The checks for a payment with the account's stored value, which needs that entitlement.
     */
    public JobResult<PaymentVariables> prepareForStoredValuePayment(final String finalisedOrderId) {
        // Checked before the mode, so a brand without either gets the entitlement error.
        if (!apiEntitlements.hasStoredValueAccount()) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_STORED_VALUE_ENTITLEMENT_REQUIRED,
                    "Stored value payments are not enabled for this brand"));
        }
        return prepareForPayment(finalisedOrderId);
    }

    private JobResult<PaymentVariables> prepareForPayment(final String finalisedOrderId) {
        // Every entry point reaches this check, so none can prepare a payment while SDK purchases
        // are off.
        if (!purchaseModes.isSDKPurchaseModeAvailable()) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_SDK_PURCHASE_MODE_NOT_FOUND,
                    "Purchases through the SDK are not enabled for this brand"));
        }
        final FinalisedOrderInternal order = finalisedOrdersCache.getFinalisedOrderById(finalisedOrderId);
        // The order must be in the cache; a missing one gives a no-order-found error naming the
        // id.
        if (order == null) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_NO_ORDER_FOUND_WITH_GIVEN_ID,
                    "No finalised order " + finalisedOrderId));
        }
        // Login status comes before the wallet id, so a failed login lookup means the wallet id is
        // never fetched.
        final JobResult<LoginStatus> loginStatus = getLoginStatusUseCase.execute();
        if (loginStatus.hasFailed()) {
            return new JobResult<>(null, loginStatus.getFailure());
        }
        final JobResult<String> appId = getWalletIdUseCase.execute();
        if (appId.hasFailed()) {
            return new JobResult<>(null, appId.getFailure());
        }
        // The wallet id goes in alongside the order and login status and is named appId here.
        return new JobResult<>(new PaymentVariables(order, loginStatus.getSuccess(), appId.getSuccess()), null);
    }
}
