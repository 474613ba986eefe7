/*
 * Gathers, through its constructor, the collaborators a 3-D Secure card purchase draws on: the
 * payment checks, the purchase call, per-order progress, conversion of secure payment data,
 * encrypted card storage, error conversion, a UUID generator and a PurchaseResponseV2Transformer.
 */
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.platform.crypto.PlatformUUIDGenerator;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedMemoryStorage;

/**
 * Card purchase with the bank's 3-D Secure check. Nothing in the app starts one (the plug-in pays
 * with CompletePurchaseUseCase), so only what the purchase module binds is here.
 */
public class Complete3DSPurchaseUseCase {

    private final MakePurchaseJob makePurchaseJob;
    /**
     * The same kind of per-order record that guards the stored value and external payments against
     * paying one order twice.
     */
    private final OrderProgressStore orderProgressStore;
    private final PlatformUUIDGenerator platformUUIDGenerator;
    private final PrepareForPaymentJob prepareForPaymentJob;
    /**
     * Completes secure card data with the card number and security code held in encrypted memory
     * for the order id.
     */
    private final PaymentDataFactory paymentDataFactory;
    private final ExceptionToErrorConverter exceptionToErrorConverter;
    /**
     * Storage that PaymentDataFactory also reads card details from, keyed by order id.
     */
    private final PlatformEncryptedMemoryStorage encryptedMemoryStorage;
    private final PurchaseResponseV2Transformer purchaseResponseV2Transformer;

    public Complete3DSPurchaseUseCase(final MakePurchaseJob makePurchaseJob,
                                      final OrderProgressStore orderProgressStore,
                                      final PlatformUUIDGenerator platformUUIDGenerator,
                                      final PrepareForPaymentJob prepareForPaymentJob,
                                      final PaymentDataFactory paymentDataFactory,
                                      final ExceptionToErrorConverter exceptionToErrorConverter,
                                      final PlatformEncryptedMemoryStorage encryptedMemoryStorage,
                                      final PurchaseResponseV2Transformer purchaseResponseV2Transformer) {
        this.makePurchaseJob = makePurchaseJob;
        this.orderProgressStore = orderProgressStore;
        this.platformUUIDGenerator = platformUUIDGenerator;
        this.prepareForPaymentJob = prepareForPaymentJob;
        this.paymentDataFactory = paymentDataFactory;
        this.exceptionToErrorConverter = exceptionToErrorConverter;
        this.encryptedMemoryStorage = encryptedMemoryStorage;
        this.purchaseResponseV2Transformer = purchaseResponseV2Transformer;
    }
}
