/*
 * Works in two steps. convertSecurePaymentDataToPaymentData completes secure new-card or
 * saved-card data with secrets read from encrypted memory by order id, and
 * convertCardPaymentDataToPaymentModel maps the resulting card data to the NewCard or SavedCard
 * model. Each throws PaymentDataException for a type it does not handle.
 */
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.internal.models.purchase.Address;
import com.belsavik.justride.sdk.internal.models.purchase.NewCard;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentModel;
import com.belsavik.justride.sdk.internal.models.purchase.SavedCard;
import com.belsavik.justride.sdk.internal.models.purchase.SavedCardPaymentData;
import com.belsavik.justride.sdk.models.purchase.NewCardPaymentData;
import com.belsavik.justride.sdk.models.purchase.PaymentData;
import com.belsavik.justride.sdk.models.purchase.SecureNewCardPaymentData;
import com.belsavik.justride.sdk.models.purchase.SecureSavedCardPaymentData;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedMemoryStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

/**
 * Turns the payment data the app gives into the payment the purchase request carries. Secure data
 * is first completed with the card number and security code kept in encrypted memory for the
 * order.
 */
public class PaymentDataFactory {

    private final PlatformEncryptedMemoryStorage encryptedMemoryStorage;

    public PaymentDataFactory(final PlatformEncryptedMemoryStorage encryptedMemoryStorage) {
        this.encryptedMemoryStorage = encryptedMemoryStorage;
    }

    /**
     * A failed read and a successful read of null both end in the same exception, whose message
     * names the missing item, as in No security code was entered for this order.
     */
    private String kept(final Result<String> result, final String what) throws PaymentDataException {
        if (result.hasFailed() || result.getSuccess() == null) {
            throw new PaymentDataException("No " + what + " was entered for this order");
        }
        return result.getSuccess();
    }

    public PaymentData convertSecurePaymentDataToPaymentData(final PaymentData paymentData, final String orderId)
            throws PaymentDataException {
        if (paymentData instanceof SecureNewCardPaymentData) {
            final SecureNewCardPaymentData secure = (SecureNewCardPaymentData) paymentData;
            // The plain fields are copied from the secure data; the card number is read before the
            // security code, so when both are missing the error names the card number.
            return new NewCardPaymentData.Builder()
                    .setCardholderName(secure.getCardholderName())
                    .setCardExpiryDate(secure.getCardExpiryDate())
                    .setPostalCode(secure.getPostalCode())
                    .setEmailAddress(secure.getEmailAddress())
                    .setShouldSave(secure.shouldSave())
                    .setFullPAN(kept(encryptedMemoryStorage.getPaymentCardNumber(orderId), "card number"))
                    .setSecurityCode(kept(encryptedMemoryStorage.getSecurityCode(orderId), "security code"))
                    .build();
        }
        if (paymentData instanceof SecureSavedCardPaymentData) {
            // A saved card needs only its token from the app data; the security code still comes
            // from encrypted memory.
            return new SavedCardPaymentData.Builder()
                    .setToken(((SecureSavedCardPaymentData) paymentData).getToken())
                    .setSecurityCode(kept(encryptedMemoryStorage.getSecurityCode(orderId), "security code"))
                    .build();
        }
        // Reached for any other type, including null, since instanceof is false for null.
        throw new PaymentDataException("Not secure payment data");
    }

    public PaymentModel convertCardPaymentDataToPaymentModel(final PaymentData paymentData) throws PaymentDataException {
        if (paymentData instanceof NewCardPaymentData) {
            final NewCardPaymentData card = (NewCardPaymentData) paymentData;
            // The address carries only the postal code, with the other four parts null, and a null
            // shouldSave counts as false through Boolean.TRUE.equals.
            return new NewCard(card.getCardholderName(), card.getFullPAN(), card.getCardExpiryDate(), card.getSecurityCode(),
                    new Address(null, null, null, card.getPostalCode(), null),
                    Boolean.TRUE.equals(card.getShouldSave()));
        }
        if (paymentData instanceof SavedCardPaymentData) {
            final SavedCardPaymentData card = (SavedCardPaymentData) paymentData;
            return new SavedCard(card.getToken(), card.getSecurityCode());
        }
        // Null gives the message Unsupported payment data: none instead of a NullPointerException
        // from getClass.
        throw new PaymentDataException("Unsupported payment data: " + (paymentData == null ? "none" : paymentData.getClass().getSimpleName()));
    }
}
