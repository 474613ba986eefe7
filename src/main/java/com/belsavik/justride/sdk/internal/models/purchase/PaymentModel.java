package com.belsavik.justride.sdk.internal.models.purchase;

/**
 * A means of payment sent with a purchase (a new card, a saved card, ...).
 */
public interface PaymentModel {
}
