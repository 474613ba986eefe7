package com.belsavik.justride.sdk.models.purchase;

/**
 * What the rider gives to pay for an order.
 */
public interface PaymentData {
    /**
     * Where the receipt goes; may be null.
     */
    String getEmailAddress();
}
