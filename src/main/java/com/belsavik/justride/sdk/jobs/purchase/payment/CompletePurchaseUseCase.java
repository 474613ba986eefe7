/*
 * Completes payment for a finalised order, either with one card or split across two. The
 * single-card path first converts secure card data into plain payment data, then has
 * PrepareForPaymentJob load the order, login status and app id. It builds a V1 purchase request
 * with one payment for the full amount due and sends it through MakePurchaseJob. The split path
 * rejects secure card data, checks the two amounts against the order's split rules, and adds one
 * payment per card. In both paths executePayment records initiate, fail or succeed in
 * OrderProgressStore around the network call, and every error returned is a "purchase"-domain
 * error.
 */
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.purchase.FinalisedOrderInternal;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentVariables;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseRequestV1;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseResponseV1;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.purchase.PaymentData;
import com.belsavik.justride.sdk.models.purchase.PurchaseOptions;
import com.belsavik.justride.sdk.models.purchase.SecureNewCardPaymentData;
import com.belsavik.justride.sdk.models.purchase.SecureSavedCardPaymentData;
import com.belsavik.justride.sdk.models.purchase.SplitPaymentOptions;
import com.belsavik.justride.sdk.models.ticket.Price;
import com.belsavik.justride.sdk.platform.crypto.PlatformUUIDGenerator;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedMemoryStorage;

public class CompletePurchaseUseCase {

    private final MakePurchaseJob makePurchaseJob;
    /**
     * Tracks payment progress for each finalised order id; executePayment calls initiatePayment
     * before the network call and exactly one of failPayment or succeedPayment after it.
     */
    private final OrderProgressStore orderProgressStore;
    private final PlatformUUIDGenerator platformUUIDGenerator;
    private final PrepareForPaymentJob prepareForPaymentJob;
    private final PaymentDataFactory paymentDataFactory;
    private final ExceptionToErrorConverter exceptionToErrorConverter;
    /**
     * Holds the card number and security code; both are removed only after a secure single-card
     * payment succeeds.
     */
    private final PlatformEncryptedMemoryStorage encryptedMemoryStorage;

    public CompletePurchaseUseCase(
            final MakePurchaseJob makePurchaseJob,
            final OrderProgressStore orderProgressStore,
            final PlatformUUIDGenerator platformUUIDGenerator,
            final PrepareForPaymentJob prepareForPaymentJob,
            final PaymentDataFactory paymentDataFactory,
            final ExceptionToErrorConverter exceptionToErrorConverter,
            final PlatformEncryptedMemoryStorage encryptedMemoryStorage) {

        this.makePurchaseJob = makePurchaseJob;
        this.orderProgressStore = orderProgressStore;
        this.platformUUIDGenerator = platformUUIDGenerator;
        this.prepareForPaymentJob = prepareForPaymentJob;
        this.paymentDataFactory = paymentDataFactory;
        this.exceptionToErrorConverter = exceptionToErrorConverter;
        this.encryptedMemoryStorage = encryptedMemoryStorage;
    }

    /**
     * Returns the initiatePayment failure unchanged, without any network call, if the store
     * refuses to start a payment for this order. On success it returns a result with both success
     * and failure null, so callers only check hasFailed.
     */
    private JobResult<Void> executePayment(
            final FinalisedOrderInternal finalisedOrderInternal,
            final PurchaseRequestV1 purchaseRequestV1) {

        final String finalOrderId = finalisedOrderInternal.getFinalisedOrderId();
        // Uses the first line item's product for the sub-brand, so the order must hold at least
        // one line item; an empty list throws IndexOutOfBoundsException here.
        final String subBrandId = finalisedOrderInternal.getLineItems().get(0).getProduct().getSubBrandId();

        JobResult<Void> resultHolder = orderProgressStore.initiatePayment(finalOrderId);

        if (resultHolder.hasFailed()) {
            return resultHolder;
        }

        JobResult<PurchaseResponseV1> purchaseResultHolder = makePurchaseJob.purchaseV1(subBrandId, purchaseRequestV1);

        if (purchaseResultHolder.hasFailed()) {
            orderProgressStore.failPayment(finalOrderId);
            return notifyHttpError(purchaseResultHolder.getFailure());
        }

        orderProgressStore.succeedPayment(finalOrderId);
        return new JobResult<>(null, null);
    }

    /**
     * Fills in everything except the payments; callers must add one or more payments and then call
     * build.
     */
    private PurchaseRequestV1Builder generateRequestV1Builder(
            final PaymentVariables paymentVariables,
            final String emailAddress,
            final PurchaseOptions purchaseOptions) {

        FinalisedOrderInternal finalisedOrderInternal = paymentVariables.getFinalisedOrderInternal();
        LoginStatus loginStatus = paymentVariables.getLoginStatus();
        String appId = paymentVariables.getAppId();

        Integer originStationId = null;
        Integer destinationStationId = null;

        // Station ids are sent only as a pair: if either station is missing, both ids stay null.
        if (finalisedOrderInternal.getOriginStation() != null && finalisedOrderInternal.getDestinationStation() != null) {
            originStationId = finalisedOrderInternal.getOriginStation().getStationId();
            destinationStationId = finalisedOrderInternal.getDestinationStation().getStationId();
        }

        // A logged-in user is identified by account, so the email is attached to products only for
        // guests.
        String guestEmailAddress = !loginStatus.isLoggedIn() ? emailAddress : null;

        // A new UUID is generated on each call, so every request built here carries a different
        // request reference.
        return new PurchaseRequestV1Builder()
                .setRequestReference(platformUUIDGenerator.generateUUID())
                .setUserIdentity(appId, PurchaseUtils.getAccountIdNullSafe(loginStatus))
                .setAmount(finalisedOrderInternal.getPaymentDue())
                .setProducts(originStationId,
                        destinationStationId,
                        finalisedOrderInternal.getLineItems(),
                        guestEmailAddress,
                        PurchaseUtils.getEffectivePurchaseDateUTC(purchaseOptions));
    }

    /**
     * Only these two secure card types need conversion through PaymentDataFactory before use; any
     * other PaymentData is used as passed.
     */
    private boolean isPaymentDataSecure(final PaymentData paymentData) {

        return paymentData instanceof SecureNewCardPaymentData
                || paymentData instanceof SecureSavedCardPaymentData;
    }

    /**
     * Errors already in the "purchase" domain pass through unchanged. Any other domain, for
     * example a JSON parse error, is wrapped as PurchaseError 900 "Unexpected error", with the
     * original as its cause.
     */
    private JobResult<Void> notifyError(final Error error) {

        if (error.getDomain().equals("purchase")) {
            return new JobResult<>(null, error);
        }

        PurchaseError resultError = new PurchaseError(
                900,
                "Unexpected error",
                error
        );
        return new JobResult<>(null, resultError);
    }

    /**
     * Works like notifyError, but a non-purchase error, such as a JsonError from parsing the
     * response, is wrapped with code 200 and a network-error message.
     */
    private JobResult<Void> notifyHttpError(final Error error) {

        Error resultError = error;

        if (!error.getDomain().equals("purchase")) {
            resultError = new PurchaseError(
                    200,
                    "Underlying network error.",
                    error
            );
        }

        return new JobResult<>(null, resultError);
    }

    /**
     * Returns the first failed check, or null when the split is valid. Example: due 1000 and
     * minimum 100 gives null for 300/700, a minimum error for 50/950 and a sum error for 300/600.
     */
    private Error verifySplitPaymentAmounts(
            final long firstAmount,
            final long secondAmount,
            final long minimumSplitAmount,
            final long paymentDue) {

        // This check runs first because completePurchase later casts both amounts to int when it
        // builds the Price values.
        if (firstAmount > Integer.MAX_VALUE || secondAmount > Integer.MAX_VALUE) {
            return new PurchaseError(
                    PurchaseError.CODE_AMOUNT_ABOVE_INTEGER_MAX,
                    "See the 'Handling Errors from the SDK' page (https://sdk-docs.example/wiki/spaces/SDK/pages/57455398) for information about this error."
            );
        }

        if (minimumSplitAmount > firstAmount || minimumSplitAmount > secondAmount) {
            return new PurchaseError(
                    PurchaseError.CODE_SPLIT_PAYMENT_AMOUNT_LESS_THAN_MIN_SPLIT_PAYMENT_AMOUNT,
                    "See the 'Handling Errors from the SDK' page (https://sdk-docs.example/wiki/spaces/SDK/pages/57455398) for information about this error."
            );
        }

        // paymentDue comes in as an int widened to long, so the sum is compared without int
        // overflow.
        if (paymentDue != firstAmount + secondAmount) {
            return new PurchaseError(
                    PurchaseError.CODE_SUM_OF_SPLIT_PAYMENT_AMOUNTS_NOT_EQUAL_TO_THE_PAYMENT_DUE,
                    "See the 'Handling Errors from the SDK' page (https://sdk-docs.example/wiki/spaces/SDK/pages/57455398) for information about this error."
            );
        }

        return null;
    }

    /**
     * Single-card flow: convert secure data, prepare the order, build the request and execute it.
     * Each step returns its failure through notifyError before any later step runs.
     */
    public JobResult<Void> completePurchase(
            final String orderId,
            final PaymentData paymentData,
            final PurchaseOptions purchaseOptions) {

        boolean isPaymentDataSecure = isPaymentDataSecure(paymentData);
        PaymentData finalPaymentData = paymentData;

        if (isPaymentDataSecure) {
            try {
                // Secure data is converted for this specific order id; a PaymentDataException
                // stops the purchase before anything else runs.
                finalPaymentData = paymentDataFactory.convertSecurePaymentDataToPaymentData(paymentData, orderId);
            } catch (PaymentDataException e) {
                return notifyError(exceptionToErrorConverter.convertExceptionToError(e));
            }
        }

        JobResult<PaymentVariables> paymentVariablesJobResultHolder =
                prepareForPaymentJob.prepareForPayment(orderId, finalPaymentData, purchaseOptions);

        if (paymentVariablesJobResultHolder.hasFailed()) {
            return notifyError(paymentVariablesJobResultHolder.getFailure());
        }

        PaymentVariables paymentVariables = paymentVariablesJobResultHolder.getSuccess();
        FinalisedOrderInternal finalisedOrderInternal = paymentVariables.getFinalisedOrderInternal();
        // The email comes from the converted payment data, so a secure payment uses the address
        // produced by the factory.
        PurchaseRequestV1Builder purchaseRequestV1Builder = generateRequestV1Builder(
                paymentVariables, finalPaymentData.getEmailAddress(), purchaseOptions);
        PurchaseRequestV1 purchaseRequestV1;

        try {
            // The single card is charged the whole payment due of the finalised order.
            purchaseRequestV1 = purchaseRequestV1Builder
                    .addPayment(
                            finalisedOrderInternal.getPaymentDue(),
                            paymentDataFactory.convertCardPaymentDataToPaymentModel(finalPaymentData))
                    .build();
        } catch (PaymentDataException e) {
            return notifyError(exceptionToErrorConverter.convertExceptionToError(e));
        }

        // If the payment fails, the stored card number and security code are left in place.
        JobResult<Void> resultHolder = executePayment(finalisedOrderInternal, purchaseRequestV1);

        // Clear the stored card details once a secure payment has gone through.
        if (isPaymentDataSecure && !resultHolder.hasFailed()) {
            encryptedMemoryStorage.removePaymentCardNumber();
            encryptedMemoryStorage.removeSecurityCode();
        }

        return resultHolder;
    }

    /**
     * Split flow. Secure card data is refused outright, so no converted data or stored card
     * details are involved here.
     */
    public JobResult<Void> completePurchase(
            final String orderId,
            final PaymentData paymentData1,
            final long amount1,
            final PaymentData paymentData2,
            final long amount2,
            final PurchaseOptions purchaseOptions) {

        if (isPaymentDataSecure(paymentData1) || isPaymentDataSecure(paymentData2)) {
            return notifyError(
                    new PurchaseError(
                            PurchaseError.CODE_SPLIT_PAYMENT_DOES_NOT_SUPPORT_SECURE_PAYMENTS,
                            "See the 'Handling Errors from the SDK' page (https://sdk-docs.example/wiki/spaces/SDK/pages/57455398) for information about this error."
                    )
            );
        }

        // Takes the first card's email and falls back to the second card's only when the first is
        // null.
        String emailAddress = paymentData1.getEmailAddress();

        if (emailAddress == null) {
            emailAddress = paymentData2.getEmailAddress();
        }

        JobResult<PaymentVariables> paymentVariablesJobResultHolder =
                prepareForPaymentJob.prepareForSplitPayment(orderId, paymentData1, paymentData2, emailAddress, purchaseOptions);

        if (paymentVariablesJobResultHolder.hasFailed()) {
            return notifyError(paymentVariablesJobResultHolder.getFailure());
        }

        PaymentVariables paymentVariables = paymentVariablesJobResultHolder.getSuccess();
        FinalisedOrderInternal finalisedOrderInternal = paymentVariables.getFinalisedOrderInternal();
        Price paymentDue = finalisedOrderInternal.getPaymentDue();

        // The finalised order's payment options decide whether splitting is allowed; null split
        // options mean it is not.
        SplitPaymentOptions splitPaymentOptions = finalisedOrderInternal.getPaymentOptions().getSplitPaymentOptions();

        if (splitPaymentOptions == null) {
            return notifyError(
                    new PurchaseError(
                            PurchaseError.CODE_SPLIT_PAYMENT_NOT_SUPPORTED,
                            "See the 'Handling Errors from the SDK' page (https://sdk-docs.example/wiki/spaces/SDK/pages/57455398) for information about this error."
                    )
            );
        }

        // The amount due is converted with intValue before validation, so both amounts must add up
        // to that int value.
        Error error = verifySplitPaymentAmounts(
                amount1,
                amount2,
                splitPaymentOptions.getMinimumSplitPaymentAmount(),
                paymentDue.getAmount().intValue()
        );

        if (error != null) {
            return notifyError(error);
        }

        // Both amounts passed the Integer.MAX_VALUE check in verifySplitPaymentAmounts, so these
        // casts don't truncate them. Each Price takes the currency of the amount due.
        Price price1 = new Price(paymentDue.getCurrencyCode(), (int) amount1);
        Price price2 = new Price(paymentDue.getCurrencyCode(), (int) amount2);
        PurchaseRequestV1Builder purchaseRequestV1Builder =
                generateRequestV1Builder(paymentVariables, emailAddress, purchaseOptions);
        PurchaseRequestV1 purchaseRequestV1;

        try {
            // Payments are added in argument order, first card then second. A conversion failure
            // for either card aborts the purchase before any network call.
            purchaseRequestV1 = purchaseRequestV1Builder
                    .addPayment(
                            price1,
                            paymentDataFactory.convertCardPaymentDataToPaymentModel(paymentData1))
                    .addPayment(
                            price2,
                            paymentDataFactory.convertCardPaymentDataToPaymentModel(paymentData2))
                    .build();
        } catch (PaymentDataException e) {
            return notifyError(exceptionToErrorConverter.convertExceptionToError(e));
        }

        // Card details are not cleared here, because secure data never reaches this point.
        return executePayment(finalisedOrderInternal, purchaseRequestV1);
    }
}
